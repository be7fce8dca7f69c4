package app.device

/** JS command appDataService.getAppData. */
interface AppDataService {
    fun requestAppData(onPayload: suspend (payload: String) -> Unit)
}
