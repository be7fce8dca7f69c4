package app.support

/** One support question and its answer, as string resources. */
data class SupportQuestion(val question: Int, val answer: Int)
