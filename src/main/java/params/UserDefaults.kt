package params

/** Age and gender sent when the publisher gives none: unknown. */
object UserDefaults {
    @JvmStatic
    fun getDefaultAge(): Int? = null

    @JvmStatic
    fun getDefaultGender(): String? = null
}
