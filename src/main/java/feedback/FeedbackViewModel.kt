/*
 * Starts in the loading variant with an empty comment field whose hint is a string resource. It
 * then loads the reason groups on IO, keeps them in groups and shows each one as a question.
 * Tapping an answer toggles it, and editing the comment clears the highlight. Send builds a
 * FeedbackReason from the groups and the ticked answers, then sends it on IO.
 */
package feedback

import android.app.Application
import app.feedback4.FeedbackReasonInteractor
import app.feedback5.FeedbackReason
import app.feedback5.FeedbackReasonEntity
import com.brivofen.viewmodel.NavigationCommand
import com.vpnplanet.free.uikit.R
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.Dispatchers
import viewmodel2.StateViewModel
import viewstate.AboutStateHolder

/**
 * The rate form: feedback categories as questions, their reasons as answers, and a comment.
 * Send posts the ticked reasons and the comment, then shows the "thanks" sheet.
 */
class FeedbackViewModel(
    application: Application,
    private val feedbackReasonInteractor: FeedbackReasonInteractor,
) : StateViewModel<FeedbackState, AppUpdate2>(
    AboutStateHolder.Loading(FeedbackState(commentField = CommentField("", application.getString(R.string.r1), "")))
) {
    /**
     * Kept for send(), which sends whole group entities that the UI state does not hold; until the
     * load finishes it is empty, so an early Send sends no groups.
     */
    private var groups: List<FeedbackReasonEntity> = emptyList()

    init {
        launchOnDispatcher(Dispatchers.IO) {
            groups = feedbackReasonInteractor.loadFeedbackReasons()
            updateContent { state ->
                state.copy(questions = groups.map { group ->
                    Question(group.groupId, group.groupTitle, group.groupReasons.map { Answer(it.id, it.text) })
                }.toImmutableList())
            }
        }
    }

    override fun onEvent(event: AppUpdate2) {
        when (event) {
            AppUpdate2.Back, AppUpdate2.Close -> navigate(NavigationCommand.Back)
            AppUpdate2.GotIt -> {
                updateStateVariant { it.copy(successFeedbackSheetVisibility = false) }
                navigate(NavigationCommand.Back)
            }
            is AppUpdate2.RatingChanged -> updateStateVariant { state ->
                state.copy(questions = state.questions.map { question ->
                    if (question.id != event.index) question
                    else question.copy(answers = question.answers.map {
                        // A second tap unselects; answers are matched inside the question whose id
                        // equals event.index, e.g. RatingChanged(2, 5) flips answer 5 of group 2.
                        if (it.id == event.rating) it.copy(isSelected = !it.isSelected) else it
                    })
                }.toImmutableList())
            }
            is AppUpdate2.CommentChanged -> updateStateVariant { state ->
                state.copy(commentField = state.commentField?.copy(value = event.text), highlightInputField = false)
            }
            AppUpdate2.Send -> send()
        }
    }

    private fun send() {
        val state = uiState.value.user
        // Pairs each ticked answer with its question id, e.g. answers 3 and 4 of group 1 give [(1,
        // a3), (1, a4)]; a group is sent if any of its answers is ticked.
        val selected = state.questions.flatMap { q -> q.answers.filter { it.isSelected }.map { q.id to it } }
        // A comment that is blank after trimming is sent as null, e.g. "  " gives no detail.
        val reason = FeedbackReason(
            groups = groups.filter { group -> selected.any { it.first == group.groupId } },
            reasons = selected.map { FeedbackReasonEntity.GroupReasonEntity(it.second.id, it.second.value) },
            detail = state.commentField?.value?.trim()?.takeIf { it.isNotEmpty() },
        )
        showLoading()
        launchOnDispatcher(Dispatchers.IO) {
            feedbackReasonInteractor.sendFeedback(reason)
            // The sheet shows only after sendFeedback returns without throwing.
            updateContent { it.copy(successFeedbackSheetVisibility = true) }
        }
    }
}
