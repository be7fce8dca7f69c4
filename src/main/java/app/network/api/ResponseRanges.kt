package app.network.api

/**
 * HTTP status classes the response validator sorts responses by.
 */
object ResponseRanges {
    fun redirect(): IntRange = 300..399

    fun client(): IntRange = 400..499

    fun server(): IntRange = 500..599
}
