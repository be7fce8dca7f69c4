/*
 * Holds a popup's title and description, plus an optional button label and link.
 */
package app.splash

data class AlertPopup(
    val title: String,
    val description: String,
    val buttonText: String?,
    val link: String?
)
