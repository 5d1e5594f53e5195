/*
 * Creates only ZipcodeValidatorViewModel, on a Retrofit client with Gson conversion and
 * AppConfig.API_BASE_URL as its base, so that URL must be set before the first call.
 */
package factory

import android.content.Context
import android.os.Handler
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.qualaro.model.AppConfig
import request.ZipcodeService
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import viewmodel.ZipcodeValidatorViewModel

/** Builds the app's view models on its API; their results arrive on the context's main thread. */
class ViewModelFactory(context: Context) : ViewModelProvider.Factory {
    private val mainHandler = Handler(context.mainLooper)

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any other model class fails with IllegalArgumentException naming that class.
        require(modelClass.isAssignableFrom(ZipcodeValidatorViewModel::class.java)) { "Unknown view model $modelClass" }
        // Built anew on each call; the callback executor posts every Retrofit callback to the main
        // looper of the context given at construction.
        val retrofit = Retrofit.Builder()
            .baseUrl(AppConfig.API_BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor { mainHandler.post(it) }
            .build()
        return modelClass.cast(ZipcodeValidatorViewModel(retrofit.create(ZipcodeService::class.java)))!!
    }
}
