package logging

/**
 * The engine's log line sink: passes each line to the logger set in StartConfig.setLogger.
 */
class LogInterceptor(
    private val logger: (String, List<String>) -> Unit,
) {
    fun log(message: String, vararg keys: String) {
        logger(message, keys.toList())
    }
}
