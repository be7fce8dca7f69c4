package app.params

/** What a publisher asks of one ad load. */
data class LoadParams(
    val bidFloor: Double? = null,
    val placementName: String? = null,
    val testMode: Boolean? = null,
    val testGaid: String? = null,
    val userId: String? = null,
    val age: Int? = null,
    val gender: String? = null,
)
