package faq.model

/** What the user typed into the support form. */
data class FaqQuery(
    val name: String,
    val email: String,
    val message: String,
)
