/*
 * Exposes the default Firebase Remote Config instance as an extension property.
 */
package app.remoteconfig

import app.util2.Popup
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

val Popup.remoteConfig: FirebaseRemoteConfig get() = FirebaseRemoteConfig.getInstance()
