/*
 * Fetches a connection config from the server, converts it with the given protocol, stores it
 * locally and returns it. Storage is also exposed as a flow. loadAd makes at most two fetch
 * attempts, 200 ms apart. On the first attempt, an unknown host, or a NetworkException whose code
 * is a server or connection error, fails at once with ServerErrorException. Any other failure, or
 * a null result, leads to the retry. The stored result is inserted before it is returned, while
 * handleRequest writes a caller-supplied entity without fetching.
 */
package app.connectionconfig

import config.ServerConfigFetcher
import com.renleno.network.entity.NetworkErrorCodes
import app.network.api.NetworkException
import app.data.dao.ConnectionConfigDataSource
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import logging.LogInterceptor
import app.mapping.fromServerInfo
import app.mapping.toEntity
import app.mapping.toModel
import model2.ConnectionConfigEntity
import model2.ProductFlavor
import model2.VpnProtocol
import ads.request.AdRequestHandler
import ads.request.ConfigNotFoundException
import ads.request.ConfigSaveException
import ads.request.ServerErrorException
import java.net.UnknownHostException

class ConnectionConfigRepositoryImpl(
    private val connectionConfigApi: ServerConfigFetcher,
    private val connectionConfigStorage: ConnectionConfigDataSource,
    private val logInterceptor: LogInterceptor,
) : AdRequestHandler {

    /**
     * Converts the entity with toModel and inserts it directly, with no network call or
     * validation.
     */
    override suspend fun handleRequest(entity: ConnectionConfigEntity) =
        connectionConfigStorage.insert(entity.toModel())

    /**
     * Emits null while storage holds no config; otherwise each stored model is mapped through
     * toEntity.
     */
    override fun getState(): Flow<ConnectionConfigEntity?> =
        connectionConfigStorage.observeConnectionConfig()
            .map { it?.toEntity() }

    override suspend fun loadAd(
        flavor: ProductFlavor,
        protocol: VpnProtocol,
        region: String,
        userId: Long?,
        sessionId: Long?,
    ): ConnectionConfigEntity {
        // runCatching catches any throwable raised inside the block, including one from the log
        // call, so a first-attempt failure never escapes here.
        val firstAttempt =
            runCatching {
                logInterceptor.log(
                    "ConnectionConfigRepositoryImpl: getConnectionConfig start [first trying]",
                )
                connectionConfigApi.fetchConfig(flavor, protocol, region, userId, sessionId)
            }
        val firstError = firstAttempt.exceptionOrNull()
        val firstConfig = firstAttempt.getOrNull()
        // For example, a NetworkException whose code is in neither list is only logged here, and
        // control falls through to the retry because firstConfig is null.
        if (firstError != null) {
            logInterceptor.log(
                "ConnectionConfigRepositoryImpl: fetch-> getConnectionConfig failure [first trying]: $firstError",
            )
            // An unreachable host or a server/connection error code aborts without a second attempt.
            if (firstError is UnknownHostException || (firstError is NetworkException && (firstError.code in NetworkErrorCodes.serverErrorCodes() || firstError.code in NetworkErrorCodes.connectionErrorCodes()))) {
                logInterceptor.log(
                    "ConnectionConfigRepositoryImpl: error from server [first trying]: $firstError",
                )
                throw ServerErrorException()
            }
        }

        // The second attempt runs only when the first one produced no config.
        val secondConfig =
            if (firstConfig == null) {
                // Waits 200 ms before the second request, which uses exactly the same arguments.
                delay(200)
                val secondAttempt =
                    runCatching {
                        logInterceptor.log(
                            "ConnectionConfigRepositoryImpl: getConnectionConfig start [second trying]",
                        )
                        connectionConfigApi.fetchConfig(
                            flavor,
                            protocol,
                            region,
                            userId,
                            sessionId,
                        )
                    }
                // A second-attempt error is only logged; its cause is not carried into the
                // exception thrown below.
                val secondError = secondAttempt.exceptionOrNull()
                if (secondError != null) {
                    logInterceptor.log(
                        "ConnectionConfigRepositoryImpl: fetch-> getConnectionConfig failure [second trying]: $secondError",
                    )
                }

                // Both a thrown error and a null result on the retry end as
                // ConfigNotFoundException.
                secondAttempt.getOrNull() ?: throw ConfigNotFoundException()
            } else null

        logInterceptor.log(
            "ConnectionConfigRepositoryImpl: fetch-> getConnectionConfig end request with \n[first trying] [$firstConfig]\n[second trying] [$secondConfig]",
        )
        // At least one of the two is non-null here, because a null firstConfig means secondConfig
        // was set or an exception was thrown. ConfigSaveException is therefore raised only when
        // fromServerInfo yields null.
        val entity = firstConfig ?: secondConfig
        val model =
            entity?.let {
                it.fromServerInfo(protocol)
            } ?: throw ConfigSaveException()
        logInterceptor.log(
            "ConnectionConfigRepositoryImpl: fetch-> getConnectionConfig save in database entity: [$model]",
        )
        // Insertion happens before the return, so an insert failure propagates and nothing is
        // returned.
        connectionConfigStorage.insert(model)
        // Returns the stored model mapped back through toEntity, not the raw server response.
        return model.toEntity()
    }
}
