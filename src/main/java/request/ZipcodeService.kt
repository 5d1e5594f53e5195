/*
 * Posts the request to zipcode/check under the client's base URL; the body comes back raw.
 */
package request

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/** The API's zipcode check. */
interface ZipcodeService {
    @POST("zipcode/check")
    fun checkZipcode(@Body request: ZipcodeRequest): Call<ResponseBody>
}
