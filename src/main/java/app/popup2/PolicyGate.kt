package app.popup2

/** Whether the user has agreed to the privacy policy. */
interface PolicyGate {
    fun isPolicyAccepted(): Boolean
    fun acceptPolicy()
}
