/*
 * Alert popup content; the button text and link may be null.
 */
package app.event

data class AlertPopup(
    val title: String,
    val description: String,
    val buttonText: String?,
    val link: String?,
)
