/*
 * Mutable body fields, each an empty string until the caller sets it.
 */
package request

/** Body of the zipcode check: the zipcode, the app's id and what is checked ("products"). */
class ZipcodeRequest {
    var zipcode: String = ""
    var appid: String = ""
    var checktype: String = ""
}
