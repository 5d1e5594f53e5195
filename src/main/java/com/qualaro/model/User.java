/*
 * A customer with a default address, which is stored as given and may be null.
 */
package com.qualaro.model;

/**
 * The signed-in customer.
 */
public class User {
    public Address defaultAddress;

    public User(Address defaultAddress) {
        this.defaultAddress = defaultAddress;
    }
}
