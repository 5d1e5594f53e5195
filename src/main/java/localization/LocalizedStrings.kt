/*
 * Holds the settings' "strings" object, replaced whole by load, and answers each text by key; the
 * named properties look their key up again on every read, so they follow the latest load.
 */
package localization

import org.json.JSONObject

/**
 * The shop's own texts from the settings file ("strings"). A text that is not set is null, and
 * callers then use the app's resource text.
 */
object LocalizedStrings {
    /**
     * Empty until load runs, so every text is null before then.
     */
    private var texts = JSONObject()

    fun load(strings: JSONObject) {
        texts = strings
    }

    /**
     * optString gives "" for a missing key and text for other values, such as "5" for the number
     * 5; ifEmpty turns "" into null, so an empty value reads as unset.
     */
    fun text(key: String): String? = texts.optString(key).ifEmpty { null }

    val dateHint get() = text("date_hint")
    val shippingText get() = text("shipping_text")
    val localDeliveryText get() = text("local_delivery_text")
    val storePickupText get() = text("store_pickup_text")
    val validZipcodeMessage get() = text("valid_zipcode_message")
    val zipcodeErrorMessage get() = text("zipcode_error_message")
    val storeSelectedMessage get() = text("store_selected_message")
    /** Minimum-order texts; "{{amount}}" in them stands for the minimum value. */
    val minOrderStorePickupText get() = text("min_order_store_pickup_text")
    val minOrderDeliveryText get() = text("min_order_delivery_text")
    val extraNote get() = text("extra_note")
    val invalidLocalDeliveryWithDatetimeMessage get() = text("invalid_local_delivery_with_datetime_message")
    val invalidZipcodeMessage get() = text("invalid_zipcode_message")
    val invalidStorePickupMessage get() = text("invalid_store_pickup_message")
    val zipcodeHint get() = text("zipcode_hint")

    fun recheckButtonTitle() = text("recheck_button_title")
    fun pincodeHint() = zipcodeHint
    fun checkButtonTitle() = text("check_button_title")
    fun enterZipcodeToast() = text("enter_zipcode_toast")
}
