package app.device

/** A bridge module the engine closes when it is closed. */
interface JsModule {
    fun close()
}
