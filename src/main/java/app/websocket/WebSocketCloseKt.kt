package app.websocket

import td.a_2
import yc.b
import yc.d

// Reads the status code and the reason text from a close payload.
internal fun WebSocketMessage.Payload.parseClose(): CloseInfo? {
    // A payload under two bytes cannot hold a status code, so it yields null.
    if (bytes.size < 2) {
        return null
    }
    val payloadCopy = a_2()
    payloadCopy.d(bytes)
    val code = payloadCopy.readShort()
    val reason = payloadCopy.b()
    return CloseInfo(
        code = code,
        reason = reason,
    )
}
