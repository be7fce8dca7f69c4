package ads

/** Sends an SDK log line to the remote log. */
interface LogService {
    suspend fun sendLog(message: String?, error: String?)
}
