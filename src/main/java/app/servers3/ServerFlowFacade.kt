/*
 * Adapts a repository of server data into the app's Server type. Suspend methods pass writes and
 * one-shot reads straight to the repository and map single results through SubscriptionMapper. The
 * observe methods wrap the repository's flows in small private Flow classes. Each wrapper's
 * collect builds a fresh collector around the downstream collector and collects the upstream with
 * it, so mapping runs per emission on the collecting coroutine and no state is kept between
 * collections. Single-server flows drop null states and unmapped servers, while list flows emit
 * every list, empty ones included.
 */
package app.servers3

import app.mapper.SubscriptionMapper
import app.model.server.LastUsedServerState
import app.server.Server
import geo.CountryTimeZones
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Holds no state besides the repository, so every call is forwarded to it and repeated calls are
 * independent.
 */
class ServerFlowFacade(
    private val serversRepository: AppUpdate
) {

    /**
     * Suspends until the repository's refresh returns; nothing here catches, so any exception it
     * throws reaches the caller unchanged.
     */
    suspend fun refresh() {
        serversRepository.refresh()
    }

    suspend fun updateServer(
        group: CountryTimeZones,
        city: String,
        isLocked: Boolean,
        isFavorite: Boolean
    ) {
        serversRepository.updateServer(group, city, isLocked, isFavorite)
    }

    /**
     * The loading flag is passed through untouched; because the wrapper skips null states and
     * servers the mapper does not map, the returned flow may stay silent for a while or never
     * emit.
     */
    fun observeServers(
        group: CountryTimeZones,
        city: String,
        loading: Boolean
    ): Flow<Server> =
        ServerListFlow(
            serversRepository.observeServers(group, city, loading)
        )

    fun observeServerItem(
        group: CountryTimeZones,
        city: String
    ): Flow<Server> =
        ServerFlowFacade.ServerItemFlow(
            serversRepository.observeServerItem(
                group,
                city
            )
        )

    /**
     * Maps the repository result itself, whereas getServerById maps its lastUsedServer; a null
     * from the repository returns null without calling the mapper.
     */
    suspend fun getServer(group: CountryTimeZones): Server? =
        serversRepository.getServer(group)
            ?.let(SubscriptionMapper::toPlanFromRemote)

    fun observeCountries(): Flow<Server> =
        ServerFlowFacade.PingFlow(serversRepository.observeCountries())

    fun observeRecent(): Flow<List<Server>> =
        ServerFlowFacade.CountryListFlow(serversRepository.observeRecent())

    fun observeFavorites(): Flow<List<Server>> =
        ServerFlowFacade.FavoriteListFlow(serversRepository.observeFavorites())

    /**
     * Returns null when the repository has no entry for the id or when that entry's lastUsedServer
     * is null.
     */
    suspend fun getServerById(
        serverId: Int
    ): Server? =
        serversRepository.getServerById(serverId)
            ?.lastUsedServer
            ?.let(SubscriptionMapper::toPlanFromRemote)

    suspend fun updateFavorite(
        serverId: Int,
        isFavorite: Boolean
    ) {
        serversRepository.updateFavorite(
            serverId = serverId,
            isFavorite = isFavorite
        )
    }

    /**
     * Cold wrapper: nothing runs until collect is called, and each collect subscribes to the
     * upstream flow again with a new collector.
     */
    private class ServerListFlow(
        private val flow: Flow<LastUsedServerState?>
    ) : Flow<Server> {
        override suspend fun collect(collector: FlowCollector<Server>) {
            flow.collect(
                ServerFlowFacade.ServerListFlow.ServerListCollector(
                    consumer = collector
                )
            )
        }

        // Forwards only states whose server maps to a non-null value
        private class ServerListCollector(
            private val consumer: FlowCollector<Server>
        ) : FlowCollector<LastUsedServerState?> {
            /**
             * Emits at most once per upstream value: a null state, a null lastUsedServer or a null
             * mapping result ends the chain, consumer.emit is skipped and the upstream simply
             * continues.
             */
            override suspend fun emit(value: LastUsedServerState?) {
                value?.lastUsedServer
                    ?.let(SubscriptionMapper::toPlanFromRemote)
                    ?.let { server ->
                        consumer.emit(
                            value = server
                        )
                    }
            }
        }
    }

    /**
     * Applies the same null filtering as ServerListFlow to the stream for a single group and city.
     */
    private class ServerItemFlow(
        private val flow: Flow<LastUsedServerState?>
    ) : Flow<Server> {
        override suspend fun collect(collector: FlowCollector<Server>) {
            flow.collect(
                ServerFlowFacade.ServerItemFlow.ServerItemCollector(
                    consumer = collector
                )
            )
        }

        // Forwards only states whose server maps to a non-null value
        private class ServerItemCollector(
            private val consumer: FlowCollector<Server>
        ) : FlowCollector<LastUsedServerState?> {
            override suspend fun emit(value: LastUsedServerState?) {
                value?.lastUsedServer
                    ?.let(SubscriptionMapper::toPlanFromRemote)
                    ?.let { server ->
                        consumer.emit(
                            value = server
                        )
                    }
            }
        }
    }

    /**
     * Wraps observeCountries with the same filtering, so each emission is one Server rather than a
     * list.
     */
    private class PingFlow(
        private val flow: Flow<LastUsedServerState?>
    ) : Flow<Server> {
        override suspend fun collect(collector: FlowCollector<Server>) {
            flow.collect(
                ServerFlowFacade.PingFlow.PingCollector(
                    consumer = collector
                )
            )
        }

        // Forwards only states whose server maps to a non-null value
        private class PingCollector(
            private val consumer: FlowCollector<Server>
        ) : FlowCollector<LastUsedServerState?> {
            override suspend fun emit(value: LastUsedServerState?) {
                value?.lastUsedServer
                    ?.let(SubscriptionMapper::toPlanFromRemote)
                    ?.let { server ->
                        consumer.emit(
                            value = server
                        )
                    }
            }
        }
    }

    /**
     * Used for recent servers; unlike the single-server wrappers it filters nothing, so each
     * upstream list, even an empty one, yields exactly one downstream emission.
     */
    private class CountryListFlow(
        private val flow: Flow<List<app.model.server.Server>>
    ) : Flow<List<Server>> {
        override suspend fun collect(collector: FlowCollector<List<Server>>) {
            flow.collect(
                ServerFlowFacade.CountryListFlow.CountryListCollector(
                    consumer = collector
                )
            )
        }

        private class CountryListCollector(
            private val consumer: FlowCollector<List<Server>>
        ) : FlowCollector<List<app.model.server.Server>> {
            /**
             * Maps the whole list in one call, treating the entries as remote data.
             */
            override suspend fun emit(value: List<app.model.server.Server>) {
                val servers =
                    SubscriptionMapper.toPlansFromRemote(value)

                consumer.emit(
                    value = servers
                )
            }
        }
    }

    /**
     * Used for favorites with the same one-list-in, one-list-out pattern as CountryListFlow.
     */
    private class FavoriteListFlow(
        private val flow: Flow<List<app.model.server.Server>>
    ) : Flow<List<Server>> {
        override suspend fun collect(collector: FlowCollector<List<Server>>) {
            flow.collect(
                ServerFlowFacade.FavoriteListFlow.FavoriteListCollector(
                    consumer = collector
                )
            )
        }

        private class FavoriteListCollector(
            private val consumer: FlowCollector<List<Server>>
        ) : FlowCollector<List<app.model.server.Server>> {
            /**
             * Favorites go through toPlansFromLocal, while recent entries go through
             * toPlansFromRemote, so the two list flows use different mappings.
             */
            override suspend fun emit(value: List<app.model.server.Server>) {
                val servers =
                    SubscriptionMapper.toPlansFromLocal(value)

                consumer.emit(
                    value = servers
                )
            }
        }
    }
}
