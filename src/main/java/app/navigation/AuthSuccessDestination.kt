/*
 * Where navigation goes after a successful sign-in, serialized under a fixed name.
 */
package app.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.brivofen.navigation.AuthSuccessDestination")
enum class AuthSuccessDestination { Back, Subscription, Home }
