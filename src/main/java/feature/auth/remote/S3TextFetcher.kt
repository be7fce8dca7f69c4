package feature.auth.remote

import app.network.ApiClient
import app.network.api.ApiEndpoints

class S3TextFetcher(private val networkClient: ApiClient) {

    /** Returns null when the request fails or the response has no text. */
    suspend fun fetchRemoteText(): String? {
        return runCatching {
            val method = ApiEndpoints.remoteTextPath()
            // The fixed S3 host is combined with the method from remoteTextPath.
            networkClient.requestText(method, host = "https://s3.amazonaws.com/")
        }.getOrNull()
    }
}
