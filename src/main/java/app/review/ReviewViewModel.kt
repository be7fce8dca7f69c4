/*
 * Turns review events into state changes, navigation and store launches. handleEvent sends each
 * event to one private handler. Each state change copies the current State with one visibility
 * flag changed, through updateStateVariant. Feedback calls run on the IO dispatcher. The positive
 * path logs an event, may submit feedback depending on the country, then opens the store; the
 * negative path starts a reason submission and goes to the rating screen at once.
 */
package app.review

import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.config2.RemoteConfig
import app.logging.Crashlytics as EventLogger
import com.brivofen.globalconfig.build.FlavorBuildType
import com.brivofen.viewmodel.NavigationCommand
import kotlinx.coroutines.Dispatchers
import viewstate.AboutStateHolder as UiState
import app.binding.ActivityBinding
import app.feedbackapi.FeedbackView
import geolocation.GeolocationFeature
import viewmodel2.StateViewModel

/**
 * Starts in content state with both dialogs hidden; the Application context is kept so store
 * activities can be started outside any Activity.
 */
class ReviewViewModel(
    private val appContext: Application,
    private val globalConfig: RemoteConfig,
    private val feedbackFeature: FeedbackView,
    private val geolocationFeature: GeolocationFeature,
    private val appReviewService: ActivityBinding,
) : StateViewModel<State, AppReviewEvent>(
    UiState.Content(State())
) {

    /**
     * The when covers every AppReviewEvent subtype, so adding one to the sealed class makes this a
     * compile error until it is handled here.
     */
    override fun handleEvent(event: AppReviewEvent) {
        when (event) {
            AppReviewEvent.CloseRateAppSheetRequestedWithResult -> {
                rateAppTransitionWithPrompt()
            }

            AppReviewEvent.CloseRateAppSheetRequested -> {
                transitionDialogDismiss()
            }

            AppReviewEvent.CloseThanxSentFeedbackDialog -> {
                transitionFeedbackFocusClear()
            }

            AppReviewEvent.NegativeFeedbackRequested -> {
                executeNegFlow()
            }

            AppReviewEvent.OpenRateAppSheetRequested -> {
                openStoreFlow(appContext)
            }

            AppReviewEvent.OpenScreenAbout -> {
                navigateToAbout()
            }

            AppReviewEvent.OpenThanxSentFeedbackDialog -> {
                openDialog()
            }

            AppReviewEvent.PositiveFeedbackRequested -> {
                runPosFlow()
            }
        }
    }

    private fun transitionDialogDismiss() {
        updateStateVariant { it.withRateAppHidden() }
    }

    private fun State.withRateAppHidden(): State =
        copy(rateAppSheetVisibility = false)

    private fun transitionFeedbackFocusClear() {
        updateStateVariant { it.withThanxHidden() }
    }

    private fun State.withThanxHidden(): State =
        copy(thanxSentFeedbackVisibility = false)

    /**
     * Records the dismissal before hiding the sheet, whereas a plain close hides it without
     * recording anything.
     */
    private fun rateAppTransitionWithPrompt() {
        feedbackFeature.recordPopupDismissed()
        transitionDialogDismiss()
    }

    private fun navigateToRating() {
        navigate(
            NavigationCommand.Navigate(
                route = "rate_screen_route",
                "hide_questions_key" to true
            )
        )
    }

    private fun navigateToAbout() {
        navigate(
            NavigationCommand.Navigate(
                route = "about_screen_route",
                "about_us_key" to true
            )
        )
    }

    /**
     * The reason submission is launched and not awaited, so the sheet closes and navigation starts
     * before it finishes.
     */
    private fun executeNegFlow() {
        launchOnDispatcher(Dispatchers.IO) { feedbackFeature.submitReason() }
        transitionDialogDismiss()
        navigateToRating()
    }

    /**
     * Tries the Play Store app first with the URI from getFeedbackTitle; if no activity can handle
     * it, falls back to any viewer for the URL from getReasonText. An exception thrown by the
     * second startActivity is not caught here.
     */
    private fun openStoreFlow(context: Context) {
        try {
            val uri = Uri.parse(feedbackFeature.getFeedbackTitle())
            val webIntent = Intent(Intent.ACTION_VIEW, uri)
            webIntent.setPackage("com.android.vending")
            // NEW_TASK is required because the context passed here is the Application, not an
            // Activity.
            webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(webIntent)
        } catch (_: ActivityNotFoundException) {
            // No store app to handle the intent: open the store URL in any viewer
            val storeUrl = feedbackFeature.getReasonText().let { url ->
                if (globalConfig.buildParams.flavorBuildType == FlavorBuildType.PLAY_MARKET) {
                    "$url&showAllReviews=true"
                } else {
                    // For PLAY_MARKET builds the flag is joined with '&', which assumes the URL
                    // already has a query, so ...?id=pkg becomes ...?id=pkg&showAllReviews=true;
                    // other flavors keep the URL as it is.
                    url
                }
            }
            val uri = Uri.parse(storeUrl)
            val webIntent = Intent(Intent.ACTION_VIEW, uri)
            webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(webIntent)
        }
    }

    private fun openDialog() {
        updateStateVariant { it.withThanxShown() }
    }

    private fun State.withThanxShown(): State =
        copy(thanxSentFeedbackVisibility = true)

    private fun runPosFlow() {
        EventLogger.logEvent(
            "click_positive_button_app_review",
            mapOf("ScreenName" to "menu_proxy_screen")
        )
        requestAppReview()
    }

    private fun requestAppReview() {
        launchOnDispatcher(Dispatchers.IO) {
            // A null country counts as not matched, so feedback is still submitted.
            val country = geolocationFeature.getCountry()

            // Wait for the feedback step unless the country check says to skip it
            if (country == null || !country.isRussiaOrOman()) {
                feedbackFeature.submitFeedback()
            }

            // Runs after the feedback step, when there is one, and still inside the coroutine
            // launched on IO.
            openStoreFlow(appContext)
        }
    }
}
