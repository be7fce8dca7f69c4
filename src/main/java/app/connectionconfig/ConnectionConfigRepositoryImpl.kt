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

/**
 * Fetches a connection config with at most two attempts, stores the result, and exposes the stored
 * one as a flow.
 */
class ConnectionConfigRepositoryImpl(
    private val connectionConfigApi: ServerConfigFetcher,
    private val connectionConfigStorage: ConnectionConfigDataSource,
    private val logInterceptor: LogInterceptor,
) : AdRequestHandler {

    override suspend fun handleRequest(entity: ConnectionConfigEntity) =
        connectionConfigStorage.insert(entity.toModel())

    /**
     * Emits null while nothing is stored; otherwise each stored model is mapped back to an entity.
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
        // runCatching holds the failure so it can be classified below instead of propagating.
        val response1 =
            runCatching {
                logInterceptor.log(
                    "ConnectionConfigRepositoryImpl: getConnectionConfig start [first trying]",
                )
                connectionConfigApi.fetchConfig(flavor, protocol, region, userId, sessionId)
            }
        val exception1 = response1.exceptionOrNull()
        val config1 = response1.getOrNull()
        if (exception1 != null) {
            logInterceptor.log(
                "ConnectionConfigRepositoryImpl: fetch-> getConnectionConfig failure [first trying]: $exception1",
            )
            // An unreachable host or a server/connection error code aborts without a second attempt.
            if (exception1 is UnknownHostException || (exception1 is NetworkException && (exception1.code in NetworkErrorCodes.serverErrorCodes() || exception1.code in NetworkErrorCodes.connectionErrorCodes()))) {
                logInterceptor.log(
                    "ConnectionConfigRepositoryImpl: error from server [first trying]: $exception1",
                )
                throw ServerErrorException()
            }
        }

        // The second attempt runs only when the first one produced no config.
        val config2 =
            if (config1 == null) {
                // Waits 200 ms before the retry.
                delay(200)
                val response2 =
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
                val exception2 = response2.exceptionOrNull()
                if (exception2 != null) {
                    logInterceptor.log(
                        "ConnectionConfigRepositoryImpl: fetch-> getConnectionConfig failure [second trying]: $exception2",
                    )
                }

                // A failure on the second attempt is only logged; a failure or a null result there
                // both end as ConfigNotFoundException.
                response2.getOrNull() ?: throw ConfigNotFoundException()
            } else null

        logInterceptor.log(
            "ConnectionConfigRepositoryImpl: fetch-> getConnectionConfig end request with \n[first trying] [$config1]\n[second trying] [$config2]",
        )
        // At least one of the two is non-null here, because a null config1 means config2 was set
        // or an exception was thrown. ConfigSaveException is therefore raised only when
        // fromServerInfo yields null.
        val entity = config1 ?: config2
        val model =
            entity?.let {
                it.fromServerInfo(protocol)
            } ?: throw ConfigSaveException()
        logInterceptor.log(
            "ConnectionConfigRepositoryImpl: fetch-> getConnectionConfig save in database entity: [$model]",
        )
        // The model is saved before returning, so getState observers receive the new config; the
        // returned entity is built from that saved model.
        connectionConfigStorage.insert(model)
        return model.toEntity()
    }
}
