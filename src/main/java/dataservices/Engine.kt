/*
 * Builds the VPN engine over one database. Status and stats storage feed the status and statistics
 * features, and the global config is read and saved through its DAO. The protocol rules are seeded
 * from assets before any reader sees them. The protocol repository and the connection manager
 * choose protocols from those configs, and VpnInteractor combines the connect manager, the config
 * handler, protocol choice, the global config and an internet check behind vpnFeature. Properties
 * are built in declaration order, so each may use only the ones above it.
 */
package dataservices

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import ads.request.AdRequestHandler
import app.persistence.VpnDatabaseAdapter
import app.vpn.VpnConnectManager
import app.vpn.VpnInteractor
import app.vpn.VpnPermission
import app.vpn.stats.ConnectionStatsManager
import app.vpn2.VpnConfigRepository
import app.vpn3.VpnConnectionManager
import checker.DeviceVpnConnectionChecker
import com.renleno.persistent.VpnLibraryDatabase
import connection.status.ConnectionStatusObserver
import feature.InternetConnectionCheckFeature
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import logging.LogInterceptor
import mapping.toResult
import model2.AppStatus
import model2.ConnectionConfigEntity
import model2.ConnectionState
import model2.Geolocation
import model2.ProductFlavor
import model2.ProtocolSelection
import model2.ServerGroups
import model2.VpnAction
import model2.VpnConfig
import model2.VpnGlobalConfig
import model2.VpnProtocol
import repository.ConnectionStatusRepository
import repository.GlobalConfigRepository
import vpnconfig.persistent.EnumerationRulePersistent
import vpnconfig.persistent.GeolocationPersistent
import vpnconfig.persistent.VpnConfigPersistent
import vpnconfig.persistent.VpnGlobalConfigPersistent
import vpnfeatures.ConnectionStatisticsFeature
import vpnfeatures.VpnConfigFeature
import vpnfeatures.VpnConnectionConfigFeature
import vpnfeatures.VpnFeature
import vpnfeatures.VpnGlobalConfigFeature
import vpnfeatures.VpnProtocolFeature
import vpnfeatures.VpnStatsFeature
import vpnfeatures.VpnStatusFeature

/**
 * The engine's object graph over its database: status and stats storage, global config, protocol
 * choice, the connect manager and the interactor, and the features handed to the app.
 * [createConfigHandler] makes the connection-config repository (ConnectionConfigRepositoryImpl),
 * which fetches node configs with the global config and stores the current one.
 */
internal class Engine(
    context: Context,
    database: VpnLibraryDatabase,
    logInterceptor: LogInterceptor,
    createConfigHandler: (VpnGlobalConfigFeature) -> AdRequestHandler,
) {
    /**
     * This one instance is shared by the status observer and the status and statistics features,
     * so all of them read the same stored state.
     */
    private val statsManager = ConnectionStatsManager(
        ConnectionStatusRepository(database),
        GlobalConfigRepository(database)
    )

    val connectionStatusObserver = ConnectionStatusObserver(statsManager)

    val vpnStatusFeature = object : VpnStatusFeature {
        override fun observeStatus(): Flow<ConnectionState> = statsManager.statusFlow()
    }

    val connectionStatisticsFeature = object : ConnectionStatisticsFeature {
        override val connectionCountFlow: Flow<Int> get() = statsManager.connectionCountFlow
    }

    val vpnStatsFeature = object : VpnStatsFeature {}

    val vpnGlobalConfigFeature = object : VpnGlobalConfigFeature {
        private val dao = database.getVpnGlobalConfigDao()

        // Maps each stored row to the model; an empty table emits null.
        override fun observeGlobalConfig(): Flow<VpnGlobalConfig?> =
            dao.observeVpnGlobalConfig().map { it?.toModel() }

        // Moves the DAO write onto the IO dispatcher, so a caller on the main thread does not
        // block.
        override suspend fun updateGlobalConfig(config: VpnGlobalConfig) = withContext(Dispatchers.IO) {
            dao.saveVpnGlobalConfig(config.toPersistent())
        }
    }

    val vpnConnectionConfigFeature = object : VpnConnectionConfigFeature {
        // Built on first use from the global-config feature, then reused by all three members
        // below.
        private val handler by lazy { createConfigHandler(vpnGlobalConfigFeature) }

        // The cast is unchecked, so an element of another type fails only where a collector uses
        // it.
        @Suppress("UNCHECKED_CAST")
        override fun connectionConfigFlow(): Flow<ConnectionConfigEntity?> =
            handler.state as Flow<ConnectionConfigEntity?>

        // Widens requestedNodeId to Long, e.g. 7 to 7L, and casts the handler's result; a result
        // of another type throws ClassCastException.
        override suspend fun createConnectionConfig(
            preset: ProductFlavor,
            protocol: VpnProtocol,
            serverId: String,
            previousNodeId: Long?,
            requestedNodeId: Int,
        ): ConnectionConfigEntity =
            handler.loadAd(preset, protocol, serverId, previousNodeId, requestedNodeId.toLong()) as ConnectionConfigEntity

        override suspend fun save(entity: ConnectionConfigEntity) {
            handler.handleRequest(entity)
        }
    }

    private val vpnRepository = VpnDatabaseAdapter(database)

    /** The protocol rules that ship with the engine (assets/vpn_config.json), stored once, when none are. */
    private val rulesStored = CoroutineScope(Dispatchers.IO).async {
        // Seeds only an empty table, so rules already stored are not replaced by the asset on
        // later starts.
        if (vpnRepository.observeConfig().first() == null) {
            // A missing or malformed asset fails the async, and await() rethrows that failure to
            // each collector of config below.
            vpnRepository.saveConfig(Json.decodeFromString(context.assets.open("vpn_config.json").bufferedReader().use { it.readText() }))
        }
    }

    val vpnConfigFeature = object : VpnConfigFeature {
        // onStart waits for the seeding, so the first value a collector sees is read after the
        // seeding has finished.
        override val config: Flow<VpnConfig?> =
            vpnRepository.observeConfig().onStart { rulesStored.await() }.map { it?.toModel() }
    }

    val protocolRepository = VpnConfigRepository(database.getVpnProtocolDao(), vpnGlobalConfigFeature, vpnConfigFeature)

    private val vpnConnectionManager = VpnConnectionManager(
        protocolRepository,
        vpnGlobalConfigFeature,
        vpnConfigFeature
    )

    val vpnProtocolFeature = object : VpnProtocolFeature {
        override suspend fun prepareProtocol(fallbackProtocol: VpnProtocol): Boolean =
            vpnConnectionManager.activateProtocol(fallbackProtocol)

        override suspend fun retryWithNextProtocol(): VpnProtocol = vpnConnectionManager.getNextProtocol()

        override suspend fun switchProtocol(protocol: VpnProtocol) = vpnConnectionManager.selectProtocol(protocol)
    }

    private val internetConnectionCheckFeature = object : InternetConnectionCheckFeature {
        // Evaluated when the Engine is built, so a null ConnectivityManager throws
        // NullPointerException during construction.
        private val connectivityManager = context.getSystemService(ConnectivityManager::class.java)!!

        // True only for an active network whose capabilities include internet; no active network
        // or no capabilities gives false. This checks the declared capability, not whether a
        // server answers.
        override fun isInternetAvailable(): Boolean {
            val network = connectivityManager.activeNetwork ?: return false
            return connectivityManager.getNetworkCapabilities(network)
                ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
        }
    }

    private val vpnInteractor: VpnInteractor

    /**
     * vpnFeature must stay below this block, since its initializer reads vpnInteractor.
     */
    init {
        DeviceVpnConnectionChecker.init(context)
        VpnPermission.init(context)
        vpnInteractor = VpnInteractor(
            VpnConnectManager(context, vpnStatusFeature, logInterceptor),
            vpnConnectionConfigFeature,
            vpnProtocolFeature,
            vpnGlobalConfigFeature,
            internetConnectionCheckFeature
        )
    }

    val vpnFeature = object : VpnFeature {
        override val state: Flow<AppStatus> = vpnInteractor.statusFlow.map { it.toResult() }

        override val events: Flow<Throwable> = vpnInteractor.events

        override suspend fun performAction(action: VpnAction) = vpnInteractor.performAction(action)
    }
}

/**
 * The constructors are positional, so both copies must list the same fields in the same order.
 */
private fun GeolocationPersistent.toModel() = Geolocation(ip, isoCode, country, isProtected, city)

private fun Geolocation.toPersistent() = GeolocationPersistent(ip, isoCode, country, isProtected, city)

/**
 * Renames columns to model fields, e.g. creepy to encryptionKey and connectionConfigRoute to
 * configUrl; toPersistent below reverses each pairing, so a new field must be added to both.
 */
private fun VpnGlobalConfigPersistent.toModel() = VpnGlobalConfig(
    appName = appName,
    url = url,
    encryptionKey = creepy,
    versionName = versionName,
    configUrl = connectionConfigRoute,
    v2rayUrl = v2rayCheckConnectionUrl,
    xrayUrl = v2rayCheckConnectionUrlDup,
    geolocation = geolocation?.toModel(),
    token = tokenFlow,
    exclusions = exclusionsFlow,
    isPremium = isPremium,
    preset = app_preset
)

private fun VpnGlobalConfig.toPersistent() = VpnGlobalConfigPersistent(
    appName = appName,
    url = url,
    creepy = encryptionKey,
    versionName = versionName,
    connectionConfigRoute = configUrl,
    v2rayCheckConnectionUrl = v2rayUrl,
    v2rayCheckConnectionUrlDup = xrayUrl,
    geolocation = geolocation?.toPersistent(),
    tokenFlow = token,
    exclusionsFlow = exclusions,
    isPremium = isPremium,
    app_preset = preset
)

/** Protocol names the engine does not know are left out. */
private fun List<String>.toProtocols() = mapNotNull { name -> VpnProtocol.entries.firstOrNull { it.name == name } }

/**
 * The default is the stored default if it names a known protocol, else the first known protocol of
 * the enumeration, else X_RAY; e.g. enumeration ["FOO", "X_RAY"] with default "FOO" gives [X_RAY]
 * and X_RAY.
 */
private fun EnumerationRulePersistent.toModel(): ProtocolSelection {
    val enumeration = enumeration.toProtocols()
    return ProtocolSelection(
        enumeration = enumeration,
        defaultProtocol = listOf(defaultProtocol).toProtocols().firstOrNull() ?: enumeration.firstOrNull() ?: VpnProtocol.X_RAY
    )
}

/**
 * Unknown protocol names are dropped from allProtocols and from every rule; each geolocation rule
 * becomes a ServerGroups of country code, premium rule and free rule.
 */
private fun VpnConfigPersistent.toModel() = VpnConfig(
    isEnumerationAvailable = isEnumerationAvailable,
    allProtocols = allProtocols.toProtocols(),
    defaultRule = defaultEnumerationRule.toModel(),
    geolocationRules = geolocationRules.map { ServerGroups(it.geoCountryCode, it.premium.toModel(), it.free.toModel()) }
)
