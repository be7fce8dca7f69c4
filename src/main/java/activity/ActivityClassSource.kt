package activity

/**
 * The class of the app's main activity, for intents built outside it (notification taps).
 */
interface ActivityClassSource {
    fun get(): Class<*>
}
