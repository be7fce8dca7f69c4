package ads

import kotlinx.coroutines.flow.SharedFlow
import kotlinx.serialization.Serializable

/** Commands between the SDK engine and the creatives' web views. */
interface JsChannel {
    /** Commands from the engine to the creatives. */
    val commandFlow: SharedFlow<JsCommand>

    /** A command from a creative to the engine. */
    fun sendCommand(command: JsCommand)

    @Serializable
    data class JsCommand(val name: String, val argument: String? = null)
}
