/*
 * Reads the bundled settings file once per process start and copies its values into static fields
 * of AppConfig and AppConfig2 and into LocalizedStrings, where code such as ViewModelFactory and
 * PriceFormatter later reads them. onCreate parses the asset and passes it to loadSettings, which
 * can also be called with any JSONObject of the same shape.
 */
package com.qualaro.robin.kotlin

import android.app.Application
import android.util.Log
import com.qualaro.model.AppConfig
import com.qualaro.model.AppConfig2
import localization.LocalizedStrings
import org.json.JSONObject

/**
 * Loads the app's settings file (assets/settings.json) into AppConfig, AppConfig2 and
 * LocalizedStrings at start.
 */
class MyApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // use closes the reader even if reading fails; a missing asset or malformed JSON throws
        // out of onCreate.
        loadSettings(JSONObject(assets.open(SETTINGS_FILE).bufferedReader().use { it.readText() }))
    }

    companion object {
        const val SETTINGS_FILE = "settings.json"

        @JvmStatic
        fun loadSettings(settings: JSONObject) {
            val colors = settings.getJSONObject("colors")
            val flags = settings.getJSONObject("flags")
            AppConfig.APP_ID = settings.getString("app_id")
            AppConfig.API_BASE_URL = settings.getString("api_base_url")
            AppConfig.CURRENCY_CODE = settings.getString("currency")
            AppConfig.ACCENT_COLOR = colors.getString("accent")
            AppConfig.PRIMARY_TEXT_COLOR = colors.getString("primary_text")
            AppConfig.BUY_BUTTON_COLOR = colors.getString("buy_button")
            AppConfig.PRODUCT_IMG_ASPECT_FILL = flags.getBoolean("product_img_aspect_fill")
            AppConfig.PRODUCT_VIDEO_ASPECT_FILL = flags.getBoolean("product_video_aspect_fill")
            AppConfig2.zapietDeliveryOptionsEnabled = flags.getBoolean("delivery_options_enabled")
            AppConfig2.instorePickupLocalDeliveryEnabled = flags.getBoolean("instore_pickup_local_delivery_enabled")
            AppConfig2.productVideoEnabled = flags.getBoolean("product_video_enabled")
            AppConfig2.textZipcodeEnabled = flags.getBoolean("text_zipcode_enabled")
            AppConfig.ADD_ON_CONFIG = settings.getJSONObject("add_on_config")
            // Both names hold the same JSONObject instance, so a change made through one shows
            // through the other.
            AppConfig2.addonConfigJson = AppConfig.ADD_ON_CONFIG
            LocalizedStrings.load(settings.getJSONObject("strings"))
        }
    }
}

/** Writes a caught exception to the log; report marks one worth an error report. */
object logger {
    private const val TAG = "MyApplication"

    fun logException(e: Exception, report: Boolean) {
        // Error level when report is true, warning otherwise; both log the stack trace.
        if (report) Log.e(TAG, e.toString(), e) else Log.w(TAG, e.toString(), e)
    }
}

fun logException(e: Exception, report: Boolean) = logger.logException(e, report)
