/*
 * Deserializable model giving an optional update version for each Android distribution channel.
 */
package app.update.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Channels absent from the payload default to null, and the play_market key maps to playMarket.
 */
@Serializable
@SerialName("com.brivofen.feature.app.update.data.models.Android")
data class Android(
    val amazon: Version? = null,
    val cdn: Version? = null,
    val apk: Version? = null,
    val huawei: Version? = null,
    @SerialName("play_market")
    val playMarket: Version? = null,
)
