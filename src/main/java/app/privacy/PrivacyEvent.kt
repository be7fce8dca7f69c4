package app.privacy

/**
 * Agree and Continue are handled the same way: both accept the policy, then open splash.
 */
sealed class PrivacyEvent {
    data object Agree : PrivacyEvent()
    data object OnPrivacyPolicyClick : PrivacyEvent()
    data object Close : PrivacyEvent()
    data object Continue : PrivacyEvent()
}

/** The consent screen shows fixed texts; its state carries nothing. */
data object PrivacyState
