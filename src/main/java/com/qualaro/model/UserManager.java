/*
 * Holds the user in a static field, with no locking, so the last setCurrentUser call wins.
 */
package com.qualaro.model;

/**
 * Holds the signed-in customer for this run of the app; null while nobody is signed in.
 */
public class UserManager {
    private static User currentUser;

    public static User getCurrentUser() {
        return currentUser;
    }

    public static void setCurrentUser(User user) {
        currentUser = user;
    }
}
