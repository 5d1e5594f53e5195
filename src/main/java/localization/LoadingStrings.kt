/*
 * The loading-details text, or null when the settings leave it unset.
 */
package localization

object LoadingStrings {
    fun loadingDetailsText() = LocalizedStrings.text("loading_details_text")
}
