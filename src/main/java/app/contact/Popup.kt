package app.contact

/** What the FAQ / contact screen sends to [ContactViewModel]. */
sealed interface Popup {
    data object ResetSheet : Popup
    data class OpenUrl(val url: String) : Popup
    data object ViewFaq : Popup
    data class NameChanged(val value: String) : Popup
    data class EmailChanged(val value: String) : Popup
    data class MessageChanged(val value: String) : Popup
    data object Submit : Popup
    data class SendMail(val email: String) : Popup
    data class OpenLink(val url: String) : Popup
    data object Back : Popup
}

/** One question of the FAQ and its answer, as string resources. */
data class FaqItem(val questionRes: Int, val answerRes: Int)
