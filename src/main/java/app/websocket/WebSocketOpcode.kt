/*
 * Lists WebSocket frame opcodes with their wire code and whether they are control frames. The
 * companion builds an array so a raw opcode maps to its entry by index.
 */
package app.websocket

enum class WebSocketOpcode(
    val isControl: Boolean,
    val code: Int,
) {
    TEXT(
        isControl = false,
        code = 0x1,
    ),
    BINARY(
        isControl = false,
        code = 0x2,
    ),
    CLOSE(
        isControl = true,
        code = 0x8,
    ),
    PING(
        isControl = true,
        code = 0x9,
    ),
    PONG(
        isControl = true,
        code = 0xA,
    );

    companion object {
        /**
         * The highest code is 0xA, giving byCode eleven slots.
         */
        val maxCode = WebSocketOpcode.entries.maxByOrNull { it.code }!!.code

        // Lookup table indexed by opcode; null where no single entry has that code.
        val byCode = Array<WebSocketOpcode?>(maxCode + 1) { code ->
            WebSocketOpcode.entries.singleOrNull { it.code == code }
        }
    }
}
