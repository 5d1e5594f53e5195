/*
 * Wraps ZipcodeService in two callbacks: checkZipcode enqueues the call and routes each outcome to
 * exactly one of onSuccess or onError, on the executor the Retrofit client was built with.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import okhttp3.ResponseBody
import request.ZipcodeRequest
import request.ZipcodeService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Asks the API whether a zipcode is served. Its members are reached from inside
 * ZipcodeValidator's apply block, so none is named like the view's own.
 */
class ZipcodeValidatorViewModel(private val service: ZipcodeService) : ViewModel() {

    /** onSuccess gets the answer's body; an HTTP error reaches onError as HttpException. */
    fun checkZipcode(request: ZipcodeRequest, onSuccess: (ResponseBody) -> Unit, onError: (Throwable) -> Unit) {
        service.checkZipcode(request).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                val body = response.body()
                // A 2xx answer with no body also goes to onError, wrapped in HttpException like a
                // 404 or 500.
                if (response.isSuccessful && body != null) onSuccess(body) else onError(HttpException(response))
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) = onError(t)
        })
    }
}
