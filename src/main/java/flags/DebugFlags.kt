package flags

/**
 * Build switches. This build carries the debug panel (deep link brivofen://screennavigation/debugpanel),
 * so the environment and server addresses stored by it are read at start.
 */
object DebugFlags {
    const val WITH_DEBUG_PANEL: Boolean = true
}
