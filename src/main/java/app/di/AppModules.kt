/*
 * Builds a Koin module that registers seven components, five as singletons and two as factories.
 * Each creator function takes the resolving scope and looks up every collaborator by type alone,
 * with no qualifier and no parameters, then passes them to the constructor by argument name.
 * Because lookups go by type, the graph needs an unqualified definition for each requested type,
 * and resolution fails when a component is requested and one of its types has none. What each
 * creator builds is set by its constructor call, not by its function name.
 */
package app.di

import ads.core.RewardedInterstitialController
import ads.core.RewardedInterstitialGate
import app.connect.SettingsFeature
import app.connect.VpnConnector
import app.popup2.PopupFeature
import app.popup2.PopupUseCase
import app.update.AppUpdateFeature
import app.update.AppUpdateUseCase
import app.webdata.AccountFeature
import app.webdata.WebDataCleaner
import configpool.ConfigPoolManager
import configpool.PoolRegistry
import app.server.ServerFeature
import app.server.ServerRepository
import geolocation.GeolocationFeature
import vpnfeatures.VpnFeature
import storage.PreferencesStorage
import org.koin.core.module.Module
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.dsl.module
import android.content.Context

/**
 * Module value for loading into Koin; all of its definitions are added by buildModule.
 */
val appModule = module {
    buildModule()
}

private fun Module.buildModule() {
    // Each single is built on its first request, and that same instance is reused for every later
    // lookup.
    single { createRepository(this, it) }
    single { createUseCase(this, it) }
    single { createSessionManager(this, it) }
    single { createSyncService(this, it) }
    single { createProvider(this, it) }
    // Factories create a fresh instance on every lookup, so no two callers share a WebDataCleaner
    // or a RewardedInterstitialGate.
    factory {
        createLocalStore(this, params = it)
    }
    factory {
        createNetworkClient(this, params = it)
    }
}

/**
 * Registered as a singleton, so every injection point receives the same PopupUseCase.
 */
private fun createRepository(
    scope: Scope,
    params: ParametersHolder,
) = PopupUseCase(
    geolocationFeature = scope.get(
        clazz = GeolocationFeature::class,
        qualifier = null,
        parameters = null,
    ),
    popupFeature = scope.get(
        clazz = PopupFeature::class,
        qualifier = null,
        parameters = null,
    ),
)

private fun createUseCase(
    scope: Scope,
    params: ParametersHolder,
) = AppUpdateUseCase(
    appUpdateFeature = scope.get(
        clazz = AppUpdateFeature::class,
        qualifier = null,
        parameters = null,
    ),
)

/**
 * The VpnFeature instance is passed as createServerConfigUseCase, so ConfigPoolManager receives it
 * under that parameter name.
 */
private fun createSessionManager(
    scope: Scope,
    params: ParametersHolder,
) = ConfigPoolManager(
    poolRegistry = scope.get(
        clazz = PoolRegistry::class,
        qualifier = null,
        parameters = null,
    ),
    geolocationFeature = scope.get(
        clazz = GeolocationFeature::class,
        qualifier = null,
        parameters = null,
    ),
    accountFeature = scope.get(
        clazz = AccountFeature::class,
        qualifier = null,
        parameters = null,
    ),
    createServerConfigUseCase = scope.get(
        clazz = VpnFeature::class,
        qualifier = null,
        parameters = null,
    ),
)

/**
 * VpnConnector takes five collaborators, and the VpnFeature instance goes in as
 * serverDetailsUseCase.
 */
private fun createSyncService(
    scope: Scope,
    params: ParametersHolder,
) = VpnConnector(
    settingsFeature = scope.get(
        clazz = SettingsFeature::class,
        qualifier = null,
        parameters = null,
    ),
    serverDetailsUseCase = scope.get(
        clazz = VpnFeature::class,
        qualifier = null,
        parameters = null,
    ),
    serverFeature = scope.get(
        clazz = ServerFeature::class,
        qualifier = null,
        parameters = null,
    ),
    accountFeature = scope.get(
        clazz = AccountFeature::class,
        qualifier = null,
        parameters = null,
    ),
    geolocationFeature = scope.get(
        clazz = GeolocationFeature::class,
        qualifier = null,
        parameters = null,
    ),
)

private fun createProvider(
    scope: Scope,
    params: ParametersHolder,
) = ServerRepository(
    serverFeature = scope.get(
        clazz = ServerFeature::class,
        qualifier = null,
        parameters = null,
    ),
    geolocationFeature = scope.get(
        clazz = GeolocationFeature::class,
        qualifier = null,
        parameters = null,
    ),
)

/**
 * Needs a Context definition in the graph, which is looked up again for each new WebDataCleaner
 * because this is a factory.
 */
private fun createLocalStore(
    scope: Scope,
    params: ParametersHolder,
) = WebDataCleaner(
    context = scope.get(
        clazz = Context::class,
        qualifier = null,
        parameters = null,
    ),
)

/**
 * Each request builds a new gate, but its four collaborators come from their own definitions, so
 * they are shared whenever those definitions are singles.
 */
private fun createNetworkClient(
    scope: Scope,
    params: ParametersHolder,
) = RewardedInterstitialGate(
    accountFeature = scope.get(
        clazz = AccountFeature::class,
        qualifier = null,
        parameters = null,
    ),
    vpnFeature = scope.get(
        clazz = VpnFeature::class,
        qualifier = null,
        parameters = null,
    ),
    rewardedInterstitialCore = scope.get(
        clazz = RewardedInterstitialController::class,
        qualifier = null,
        parameters = null,
    ),
    preferencesStorage = scope.get(
        clazz = PreferencesStorage::class,
        qualifier = null,
        parameters = null,
    ),
)
