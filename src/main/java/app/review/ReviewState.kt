/*
 * Holds two dialog visibility flags for the review screen, both starting false.
 */
package app.review

data class State(
    val rateAppSheetVisibility: Boolean = false,
    val thanxSentFeedbackVisibility: Boolean = false,
)
