/*
 * Lists the user actions in the review flow, each as an object with no data, which
 * ReviewViewModel.handleEvent maps to a single handler.
 */
package app.review

sealed class AppReviewEvent {
    data object CloseRateAppSheetRequested : AppReviewEvent()
    data object CloseRateAppSheetRequestedWithResult : AppReviewEvent()

    data object CloseThanxSentFeedbackDialog : AppReviewEvent()
    data object OpenThanxSentFeedbackDialog : AppReviewEvent()
    data object OpenScreenAbout : AppReviewEvent()

    data object NegativeFeedbackRequested : AppReviewEvent()
    data object OpenRateAppSheetRequested : AppReviewEvent()

    data object PositiveFeedbackRequested : AppReviewEvent()
}
