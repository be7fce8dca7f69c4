package app.websocket

import io.ktor.utils.io.core.readText
import io.ktor.websocket.CloseReason as CloseInfo
import io.ktor.websocket.Frame
import io.ktor.utils.io.core.writeFully
import kotlinx.io.Buffer

// Reads the status code and the reason text from a close payload.
internal fun Frame.Close.parseClose(): CloseInfo? {
    // A payload under two bytes cannot hold a status code, so it yields null.
    if (data.size < 2) {
        return null
    }
    val payloadCopy = Buffer()
    payloadCopy.writeFully(data)
    val code = payloadCopy.readShort()
    val reason = payloadCopy.readText()
    return CloseInfo(
        code = code,
        message = reason,
    )
}
