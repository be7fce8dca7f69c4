package feedback

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf

/** A feedback category; its reasons are the answers the user can tick. */
data class Question(val id: Int, val value: String, val answers: List<Answer>)

data class Answer(val id: Int, val value: String, val isSelected: Boolean = false)

data class CommentField(val title: String, val hint: String, val value: String)

data class FeedbackState(
    val questions: ImmutableList<Question> = persistentListOf(),
    val commentField: CommentField? = null,
    val highlightInputField: Boolean = false,
    val successFeedbackSheetVisibility: Boolean = false,
)

/** What the rate / feedback screen sends to [FeedbackViewModel]. */
sealed interface AppUpdate2 {
    data object GotIt : AppUpdate2
    data object Back : AppUpdate2
    data class RatingChanged(val index: Int, val rating: Int) : AppUpdate2
    data class CommentChanged(val text: String) : AppUpdate2
    data object Close : AppUpdate2
    data object Send : AppUpdate2
}
