package app.websocket

import io.ktor.utils.io.core.readText
import io.ktor.utils.io.core.writeFully
import kotlinx.io.Buffer

// Reads the status code and the reason text from a close payload.
internal fun WebSocketMessage.Payload.parseClose(): CloseInfo? {
    // A payload under two bytes cannot hold a status code, so it yields null.
    if (bytes.size < 2) {
        return null
    }
    val payloadCopy = Buffer()
    payloadCopy.writeFully(bytes)
    val code = payloadCopy.readShort()
    val reason = payloadCopy.readText()
    return CloseInfo(
        code = code,
        reason = reason,
    )
}
