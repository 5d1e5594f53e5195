/*
 * Device helpers: connectivity, an offline dialog, a saved zipcode and short toasts.
 * openZipcodeDialog returns the dialog already showing; Cancel only dismisses it, and Retry passes
 * source to onRetry unchanged. PREFERENCES names the private preferences file and SAVED_ZIPCODE
 * the key that setZipcodeSaved writes.
 */
package utils

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import online.himalayarudraksh.R

object AppUtils {
    const val PREFERENCES = "app_preferences"
    const val SAVED_ZIPCODE = "saved_zipcode"

    /** Hears the retry of the offline dialog; source names the check that was retried. */
    interface ZipcodeCheckListener {
        fun onRetry(source: String?)
    }

    @Suppress("DEPRECATION")
    fun isOnline(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, activeNetworkInfo is null and the safe call with == true yields
        // false.
        return manager.activeNetworkInfo?.isConnected == true
    }

    /** Tells the user the device is offline, with a retry that calls the listener. */
    fun openZipcodeDialog(activity: Activity, listener: ZipcodeCheckListener, source: String): AlertDialog =
        AlertDialog.Builder(activity, R.style.MyDialogTheme)
            .setTitle(R.string.offline_title)
            .setMessage(R.string.offline_message)
            .setPositiveButton(R.string.retry) { _, _ -> listener.onRetry(source) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()

    /** Keeps the accepted zipcode on the device; an empty one clears it. */
    fun setZipcodeSaved(context: Context, zipcode: String) {
        // apply updates the in-memory value at once and writes it to disk in the background.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
            .putString(SAVED_ZIPCODE, zipcode).apply()
    }

    fun showToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
