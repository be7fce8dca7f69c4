/*
 * Actions the permission screen emits; its allow button sends Close(true), back and dismiss send
 * Close(false).
 */
package app.geolocation

sealed class PermissionEvent {
    data class Close(val askPermissionAgain: Boolean) : PermissionEvent()
    data object OnPrivacyPolicyClick : PermissionEvent()
    data object OnTermsOfUseClick : PermissionEvent()
}
