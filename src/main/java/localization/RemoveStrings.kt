/*
 * The remove-button text, or null when the settings leave it unset.
 */
package localization

object RemoveStrings {
    fun removeButtonText() = LocalizedStrings.text("remove_button_text")
}
