/*
 * Builds an interstitial ad manager from a Context alone. The public constructor creates default
 * collaborators and delegates to a private one, which derives a RemoteLogSender from the same
 * FetchModule. That constructor in turn feeds the primary one, which assembles the JS engine and
 * passes everything to InterstitialAdBase. Every Android-facing object receives the application
 * context, so none of them holds the caller's Activity. The single SwitchController reaches both
 * the base class and WebBridgeHandler.
 */
package interstitial

import android.content.Context
import ads.DeviceDataRepository
import ads.DeviceDataRepositoryImpl
import ads.DeviceInfoCollector
import app.logging.Crashlytics as EventTracker
import ads.RemoteLogSender
import app.device.AppDataServiceBase
import app.core.EventDispatcher
import app.core.Server
import app.device.AdDialogBridge
import app.device.ClickBrowser
import app.device.Domain
import app.device.FetchModule
import app.device.SwitchController
import app.device.UiModule
import R.AppInfoProvider
import app.params.DomainProvider
import R.ExternalUrlOpener
import R.JsBundleSource
import app.params.LocalStorage
import R.WebBridgeHandler
import app.params.createJsEngine
import com.solrivia.mobile.interstitialads.AdDialogImpl
import com.solrivia.mobile.interstitialads.InterstitialAdBase

/**
 * Entry point for interstitial ads: wires the ad dialog, the connection
 * state, the device data repository and the JS engine with its command
 * source and SDK bundle.
 */
class InterstitialAdManager private constructor(
    context: Context,
    config: Domain,
    dataRepository: DeviceDataRepository,
    uiModule: UiModule,
    connectionState: SwitchController,
    downloader: FetchModule,
    remoteLogSender: RemoteLogSender,
) : InterstitialAdBase(
    AdDialogImpl(context.applicationContext, uiModule),
    connectionState,
    dataRepository,
    createJsEngine(
        context.applicationContext,
        WebBridgeHandler(
            downloader,
            config,
            ClickBrowser(dataRepository),
            AdDialogBridge(AdDialogImpl(context.applicationContext, uiModule)),
            LocalStorage(context.applicationContext),
            AppInfoProvider(context.applicationContext),
            connectionState,
            ExternalUrlOpener(context.applicationContext),
            uiModule,
            DeviceInfoCollector(),
            EventTracker(),
        ),
        JsBundleSource(
            context.applicationContext.cacheDir.absolutePath,
            config,
            remoteLogSender,
        ),
        remoteLogSender,
    ),
    EventDispatcher(),
    AppDataServiceBase(context.applicationContext)
) {
    /**
     * Shares the downloader: the log sender and the bridge's fetches go through one FetchModule
     * instance.
     */
    private constructor(
        context: Context,
        config: Domain,
        dataRepository: DeviceDataRepository,
        uiModule: UiModule,
        connectionState: SwitchController,
        downloader: FetchModule,
    ) : this(
        context,
        config,
        dataRepository,
        uiModule,
        connectionState,
        downloader,
        RemoteLogSender(downloader)
    )

    /**
     * Each call builds fresh UiModule, SwitchController and FetchModule instances, so separate
     * managers share no connection state or downloader. Domain settings come from Server.
     */
    constructor(context: Context) : this(
        context,
        DomainProvider(context.applicationContext, Server),
        DeviceDataRepositoryImpl(context.applicationContext, Server.domain),
        UiModule(),
        SwitchController(),
        FetchModule()
    )
}
