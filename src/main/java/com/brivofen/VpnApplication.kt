/*
 * Boots the app process and wires its dependency graph. Activity tracking, metrics and file
 * logging start first. Then a build-info singleton and the VPN feature bindings, which come from
 * DataServices, are registered with Koin together with the remaining modules. After that
 * DataServices is started with a logger and an Encryptor whose key choice depends on the build
 * environment. The order matters: adjustService is injected lazily, so it can only be read after
 * startKoin, and buildInfo must exist before both its module and the encryptor setup use it.
 */
package com.brivofen

import adapters.adaptersModule
import app.adjust.AdjustService
import android.app.Application
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.ProcessLifecycleOwner
import app.di8.AnalyticsLifecycleObserver
import app.di8.MainActivityTracker
import app.logging.FileLogger
import app.appModule
import base.baseModule
import com.brivofen.globalconfig.build.AppBuildInfo
import com.brivofen.globalconfig.build.AppEnvironment
import com.brivofen.globalconfig.utils.Encryptor
import command.commandModule
import common.commonModule
import components.componentsModule
import connect.connectModule
import controllers.controllersModule
import core.coreModule
import dataservices.DataServices
import dataservices.StartConfig
import domain.domainModule
import environment.environmentModule
import factories.factoriesModule
import flags.DebugFlags
import flows.flowsModule
import gateways.gatewaysModule
import handlers.handlersModule
import app.host.HostViewModel
import infrastructure.infrastructureModule
import integration.integrationModule
import interactors.interactorsModule
import listeners.listenersModule
import app.logging.Crashlytics as EventLogger
import managers.managersModule
import mappers.mappersModule
import metrics.Metrics
import observers.observersModule
import org.koin.android.ext.android.inject
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.dsl.module
import platform.platformModule
import storage.PreferencesStorage
import presentation.presentationModule
import providers.providersModule
import repository.repositoryModule
import resolvers.resolversModule
import runtime.runtimeModule
import schedulers.schedulersModule
import screens.screensModule
import services.servicesModule
import viewmodel2.SharedViewModel
import sources.sourceBindingsModule
import sources.sourcesModule
import stores.storesModule
import support.supportModule
import system.systemModule
import utils.utilsModule
import validators.validatorsModule
import vpnfeatures.ConnectionStatisticsFeature
import vpnfeatures.VpnConfigFeature
import vpnfeatures.VpnConnectionConfigFeature
import vpnfeatures.VpnFeature
import vpnfeatures.VpnGlobalConfigFeature
import vpnfeatures.VpnProtocolFeature
import vpnfeatures.VpnStatsFeature
import vpnfeatures.VpnStatusFeature
import widgets.widgetsModule
import workers.workersModule

/**
 * VPN Application
 */
class VpnApplication: Application() {

    /**
     * Created with the Application object and registered in onCreate, before any activity exists,
     * so it receives lifecycle callbacks from the first activity onward.
     */
    val activityTracker = MainActivityTracker()

    /**
     * Koin's inject() is lazy, so the value is resolved on first read; reading it before startKoin
     * has run throws because no Koin context exists yet.
     */
    val adjustService: AdjustService by inject()

    // A debug version name stored in preferences overrides the built-in one
    private fun versionName(): String {
        val preferences = PreferencesStorage(this)
        // Both conditions must hold: the flag is true and the stored name is non-empty. For
        // example, a true flag with an empty stored name still returns the built-in name.
        if (preferences.getBoolean("VersionUtils.KEY_USE_DEBUG_VERSION_NAME", false)) {
            val debugVersionName = preferences.getString("VersionUtils.KEY_DEBUG_VERSION_NAME")
            if (debugVersionName.length > 0) {
                return debugVersionName
            }
        }
        return "1.1.4"
    }

    override fun onCreate() {
        super.onCreate()

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        // Registering here, before any activity is created, keeps the tracker from missing the
        // launch activity's callbacks.
        registerActivityLifecycleCallbacks(activityTracker)
        Metrics.init(this)
        FileLogger.init(this)

        // Built before Koin starts so the same instance can be exposed as a singleton and also
        // read afterwards for the environment check.
        val buildInfo = AppBuildInfo.create(
            "com.free.vpn.planet.tv",
            30,
            versionName(),
            "apk",
            "release",
            DebugFlags.WITH_DEBUG_PANEL,
            true
        )
        val buildInfoModule = module {
            single { buildInfo }
        }
        // Each feature interface is bound as a Koin single: its DataServices factory runs when
        // that type is first resolved, and the result is then shared by every later consumer.
        val vpnFeaturesModule = module {
            single<VpnFeature> { DataServices.vpnFeature() }
            single<VpnStatsFeature> { DataServices.vpnStatsFeature() }
            single<VpnConnectionConfigFeature> { DataServices.vpnConnectionConfigFeature() }
            single<VpnGlobalConfigFeature> { DataServices.vpnGlobalConfigFeature() }
            single<VpnStatusFeature> { DataServices.vpnStatusFeature() }
            single<ConnectionStatisticsFeature> { DataServices.connectionStatisticsFeature() }
            single<VpnConfigFeature> { DataServices.vpnConfigFeature() }
            single<VpnProtocolFeature> { DataServices.vpnProtocolFeature() }
        }

        // Initialize Koin
            startKoin {
                androidContext(this@VpnApplication)
                modules(
                    buildInfoModule,
                    vpnFeaturesModule,
                    appModule,
                    coreModule,
                    commonModule,
                    baseModule,
                    platformModule,
                    domainModule,
                    repositoryModule,
                    presentationModule,
                    infrastructureModule,
                    servicesModule,
                    utilsModule,
                    supportModule,
                    runtimeModule,
                    integrationModule,
                    environmentModule,
                    systemModule,
                    componentsModule,
                    widgetsModule,
                    screensModule,
                    flowsModule,
                    workersModule,
                    providersModule,
                    sourcesModule,
                    sourceBindingsModule,
                    storesModule,
                    gatewaysModule,
                    handlersModule,
                    commandModule,
                    connectModule,
                    managersModule,
                    controllersModule,
                    adaptersModule,
                    mappersModule,
                    validatorsModule,
                    resolversModule,
                    schedulersModule,
                    observersModule,
                    listenersModule,
                    factoriesModule,
                    module {
                        // Each get() is resolved by the constructor parameter's type from the
                        // modules listed here, so every one of those six types needs a definition
                        // in the graph.
                        viewModel { HostViewModel(get(), get(), get(), get(), get(), get()) }
                    },
                    module {
                        viewModel { SharedViewModel() }
                    },
                    interactorsModule
                )
            }

        // The logger lambda adapts the DataServices callback to EventLogger by spreading the key
        // list into vararg arguments.
        val dataServicesConfig = StartConfig()
            .setContext(this)
            .setLogger { msg, keys -> EventLogger.log(msg, *keys.toTypedArray()) }
        // The alternate key is used only when the build environment is PROD. It is set before
        // start() so that DataServices starts with the chosen key.
        Encryptor.setUseAltKey(buildInfo.environment == AppEnvironment.PROD)
        dataServicesConfig.setEncryptor(Encryptor).start()

        // This is the first read of adjustService, so it triggers the Koin lookup and must stay
        // after startKoin.
        adjustService.initialize(this)
        // The observer is attached to the process-wide lifecycle rather than to a single activity,
        // so it sees the app as a whole moving to the foreground or background.
        ProcessLifecycleOwner.get().lifecycle.addObserver(AnalyticsLifecycleObserver())
    }
}
