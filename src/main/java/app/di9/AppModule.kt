/*
 * Wires the server-list feature into Koin as factories plus one view model definition, so each
 * lookup builds new instances. Data flows from three storage interfaces backed by VpnDatabase
 * delegates, and from a ServerListLoader built on AuthSession, into ServersRepositoryImpl. From
 * there it passes to ServerFlowFacade, then to ServersRepositoryAdapter exposed as ServerFeature,
 * which ServersViewModel consumes. Application, Context, RemoteConfig, PreferencesStorage,
 * VpnDatabase, AuthSession and the feature types are not bound here, so Koin fails at the first
 * get of a type that no loaded module defines.
 */
package app.di9

import app.webdata.AccountFeature
import app.servers.ServersRepositoryAdapter
import android.app.Application
import android.content.Context
import app.AppFeature
import auth.AuthFeature
import com.brivofen.persistent.VpnDatabase
import repository.ConfigRepository
import app.persistent.dao.ProfileDaoDelegate
import app.persistent.dao.ServerDaoDelegate
import app.persistent.dao.SessionDaoDelegate
import app.servers2.ServersRepositoryImpl
import geolocation.GeolocationFeature
import app.network.request.ServerListLoader
import app.network.AuthSession
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.dsl.module
import storage.PreferencesStorage
import app.config2.RemoteConfig
import app.servers3.ServerFlowFacade
import app.servers2.ServersRepository
import ads.core.RewardedInterstitialController
import ads.core.RewardedInterstitialGate
import server.ServerFeature
import app.servers.ui.ServersViewModel
import storage.SelectedServerStorage
import storage.ServerNodeStorage
import storage.ServerStorage
import app.subscription.SubscriptionUseCase
import viewmodel2.SharedViewModel
import vpnfeatures.VpnConfigFeature
import vpnfeatures.VpnFeature
import vpnfeatures.VpnGlobalConfigFeature
import vpnfeatures.VpnProtocolFeature

/**
 * Because every binding is a factory, each resolution of ServerFeature builds a new
 * ServerFlowFacade with its own ServersRepositoryImpl and storage delegates.
 */
val appModule = module {
    factory<ServerFlowFacade> { createPrimaryRepository() }
    factory<ServersRepository> { createSessionCache() }
    factory<ServerStorage> { createSettingsDao() }
    factory<ServerNodeStorage> { createLogDao() }
    factory<SelectedServerStorage> { createConnectionDao() }
    factory<ServerListLoader> { createNetworkStore() }
    factory<ServerFeature> { createStatsRepository() }
    // Callers must pass parameters when requesting this view model, because createMainViewModel
    // reads one from them and has nothing to resolve otherwise.
    viewModel<ServersViewModel> { params -> createMainViewModel(params) }
}

private fun Scope.createPrimaryRepository(): ServerFlowFacade {
    return ServerFlowFacade(
        serversRepository = get<ServersRepository>()
    )
}

/**
 * The repository takes the three storage bindings and the loader, which it receives under the name
 * serverApi, together with config, preferences and the Application.
 */
private fun Scope.createSessionCache(): ServersRepository {
    return ServersRepositoryImpl(
        application = get<Application>(),
        serverStorage = get<ServerStorage>(),
        serverNodeStorage = get<ServerNodeStorage>(),
        selectedServerStorage = get<SelectedServerStorage>(),
        serverApi = get<ServerListLoader>(),
        globalConfig = get<RemoteConfig>(),
        preferencesStorage = get<PreferencesStorage>()
    )
}

/**
 * The interface-to-delegate pairing is fixed by these three functions: SessionDaoDelegate backs
 * ServerStorage, ServerDaoDelegate backs ServerNodeStorage and ProfileDaoDelegate backs
 * SelectedServerStorage, each wrapping the VpnDatabase resolved from the scope.
 */
private fun Scope.createSettingsDao(): ServerStorage {
    return SessionDaoDelegate(get<VpnDatabase>())
}

private fun Scope.createLogDao(): ServerNodeStorage {
    return ServerDaoDelegate(get<VpnDatabase>())
}

private fun Scope.createConnectionDao(): SelectedServerStorage {
    return ProfileDaoDelegate(get<VpnDatabase>())
}

private fun Scope.createNetworkStore(): ServerListLoader {
    return ServerListLoader(
        authSession = get<AuthSession>()
    )
}

/**
 * Resolving ServerFeature pulls in the whole chain above, from the facade down to the storage
 * delegates and the loader.
 */
private fun Scope.createStatsRepository(): ServerFeature {
    return ServersRepositoryAdapter(
        serversInteractor = get<ServerFlowFacade>()
    )
}

// The shared view model comes from the definition parameters, everything else from the scope.
private fun Scope.createMainViewModel(params: ParametersHolder): ServersViewModel {
    // The two ad types land in differently named parameters: RewardedInterstitialGate becomes
    // checkIsAbleToShowExtraTimeSheetUseCase and RewardedInterstitialController becomes
    // advertisementFeature.
    return ServersViewModel(
        appContext = get<Context>(),
        globalConfig = get<RemoteConfig>(),
        serverFeature = get<ServerFeature>(),
        accountFeature = get<AccountFeature>(),
        geolocationFeature = get<GeolocationFeature>(),
        appFeature = get<AppFeature>(),
        subscriptionInteractor = get<SubscriptionUseCase>(),
        vpnConfigFeature = get<VpnConfigFeature>(),
        vpnFeature = get<VpnFeature>(),
        vpnProtocolFeature = get<VpnProtocolFeature>(),
        vpnGlobalConfigFeature = get<VpnGlobalConfigFeature>(),
        authFeature = get<AuthFeature>(),
        sharedViewModel = params.get<SharedViewModel>(),
        checkIsAbleToShowExtraTimeSheetUseCase = get<RewardedInterstitialGate>(),
        configRepository = get<ConfigRepository>(),
        advertisementFeature = get<RewardedInterstitialController>(),
        preferencesStorage = get<PreferencesStorage>()
    )
}
