package repository

/** Where the privacy-policy consent is kept. */
interface PolicyRepository {
    fun isPolicyAccepted(): Boolean
    fun acceptPolicy()
}
