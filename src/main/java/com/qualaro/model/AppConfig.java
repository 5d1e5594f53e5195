/*
 * Static settings shared across the whole app and read directly wherever needed. Every field is
 * mutable and holds the default shown here until it is set.
 */
package com.qualaro.model;

import android.graphics.Typeface;

import org.json.JSONObject;

/**
 * App-wide settings, loaded from the settings file by MyApplication at start.
 */
public class AppConfig {
    public static final String EMPTY_STRING = "";
    /**
     * Sent as app_id at the start of every delivery request body.
     */
    public static String APP_ID = "";
    /** Base address of the app's API, ending with "/". */
    public static String API_BASE_URL = "";
    /** ISO 4217 code of the shop's currency. */
    public static String CURRENCY_CODE = "INR";
    /**
     * Colours are hex strings; each default here, "#000000", is black.
     */
    public static String ACCENT_COLOR = "#000000";
    public static String PRIMARY_TEXT_COLOR = "#000000";
    public static String BUY_BUTTON_COLOR = "#000000";
    public static Typeface TYPEFACE_DEFAULT = Typeface.DEFAULT;
    public static boolean PRODUCT_IMG_ASPECT_FILL = false;
    public static boolean PRODUCT_VIDEO_ASPECT_FILL = false;
    /** Set from the delivery options' flags; checkout then ships to the chosen store's address. */
    public static boolean SHOULD_USE_STORE_ADDRESS = false;
    /**
     * Starts as an empty object, so reads made before loading find no keys rather than null.
     */
    public static JSONObject ADD_ON_CONFIG = new JSONObject();
}
