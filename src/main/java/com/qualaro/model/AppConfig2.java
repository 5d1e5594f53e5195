/*
 * Static feature switches, all off by default, plus the add-on config object. Code reads them
 * directly, so they must be set before the screens that check them are built.
 */
package com.qualaro.model;

import org.json.JSONObject;

/**
 * Feature flags and the add-on config, loaded from the settings file by MyApplication at start.
 * addonConfigJson is the same object as AppConfig.ADD_ON_CONFIG.
 */
public class AppConfig2 {
    public static JSONObject addonConfigJson = new JSONObject();
    public static boolean zapietDeliveryOptionsEnabled = false;
    public static boolean instorePickupLocalDeliveryEnabled = false;
    public static boolean productVideoEnabled = false;
    public static boolean textZipcodeEnabled = false;
}
