/*
 * Coordinates the VPN connection lifecycle between callers, the connection manager and the
 * UI-facing state. Callers drive it through performAction, which records the action and calls into
 * VpnConnectManager. The manager's status stream is observed from construction onward and routed
 * through proceed, which publishes the status, retries with another protocol, or schedules a
 * delayed reconnect, depending on the recorded action. Every published state goes through
 * updateStatusFlow and verifyStatus into statusFlow, and errors are emitted on events. The
 * recorded action and two cancellable timer jobs are shared between these paths, and each new
 * performAction cancels both timers before doing anything else.
 */
package app.vpn

import ads.request.ServerErrorException
import app.log.Logger
import checker.DeviceVpnConnectionChecker
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import model2.AuthFailedException
import model2.ConfigProvider
import model2.ConnectionState
import model2.NoInternetConnectionException
import model2.ProductFlavor
import model2.ActionVisibility
import model2.UnavailableProtocolsException
import model2.VpnAction
import feature.InternetConnectionCheckFeature
import vpnfeatures.VpnConnectionConfigFeature
import vpnfeatures.VpnGlobalConfigFeature
import vpnfeatures.VpnProtocolFeature

/**
 * Building an instance immediately starts collecting the manager's status in the init block, so
 * statuses reported before any performAction still reach proceed.
 */
class VpnInteractor(
    private val vpnConnectManager: VpnConnectManager,
    private val vpnConnectionConfigFeature: VpnConnectionConfigFeature,
    private val vpnProtocolFeature: VpnProtocolFeature,
    private val vpnGlobalConfigFeature: VpnGlobalConfigFeature,
    private val internetConnectionCheckFeature: InternetConnectionCheckFeature
) {
    /**
     * performAction sets this for every action except AddExtraTime, so adding time does not
     * replace the Connect, ChangeIp or ChangeServer that proceed later reacts to. verifyStatus
     * also reads it: a Connecting status published while it is null is turned into Disconnected.
     */
    private var lastAction: VpnAction? = null
    /**
     * Holds the 10000 ms timer started after each Connect. It is cancelled by every performAction
     * and by proceed on any status other than Connecting.
     */
    private var connectionTimeoutJob: Job? = null
    /**
     * Holds the 2500 ms wait that proceed starts after a Disconnected that follows ChangeIp or
     * ChangeServer. It is cancelled by the next performAction, so a new user action drops a
     * pending reconnect.
     */
    private var changeServerJob: Job? = null
    /**
     * SupervisorJob keeps one failing child from cancelling the status observer or other launched
     * work. The handler only logs exceptions that escape a launch.
     */
    private val scope = kotlinx.coroutines.CoroutineScope(
        SupervisorJob() + Dispatchers.IO + CoroutineExceptionHandler { _, exception ->
            logFailure("CoroutineExceptionHandler (ioScope)", exception)
        }
    )

    /**
     * Starts as Disconnected(). updateStatusFlow is the only writer, so every value passes through
     * verifyStatus. As a StateFlow it skips a value equal to the current one.
     */
    private val statusState = MutableStateFlow<ConnectionState>(ConnectionState.Disconnected())
    val statusFlow: Flow<ConnectionState> get() = statusState.asStateFlow()

    /**
     * With 64 extra slots, emit suspends only once 64 events are waiting for a slow subscriber.
     * With no subscriber at all, an emitted event is not kept.
     */
    private val eventChannel = MutableSharedFlow<Throwable>(extraBufferCapacity = 64)
    val events: Flow<Throwable> get() = eventChannel.asSharedFlow()
    /**
     * Two separate single-thread contexts host only the timer coroutines. The timers hand their
     * real work to scope, so these contexts run nothing but delays and checks.
     */
    private val actionScope = kotlinx.coroutines.CoroutineScope(newSingleThreadContext("single_thread_1"))
    private val proceedScope = kotlinx.coroutines.CoroutineScope(newSingleThreadContext("single_thread_2"))

    /**
     * Runs once per instance and launches a collector in scope that lives as long as that scope.
     */
    init {
        log(
            title = "VpnInteractor Initialized",
            level = LogLevel.INFO,
            "Launching statusFlow observer"
        )

        // Two statuses count as the same, and the second is skipped, when class, connectionId and
        // updatedAt all match. For example, Connected(id 7, at 100) twice in a row reaches proceed
        // once, while Connected(id 7, at 101) passes. Fields outside the comparison, such as
        // protocol, do not make a repeat pass.
        vpnConnectManager.status
            .distinctUntilChanged { old, new ->
                old::class == new::class &&
                        old.connectionId == new.connectionId &&
                        old.updatedAt == new.updatedAt
            }
            .flowOn(Dispatchers.IO)
            .onEach { status ->
                log(
                    title = "statusFlow emission",
                    level = LogLevel.INFO,
                    "Received: $status"
                )
                // Catching here means a failure while handling one status is logged and collection
                // goes on with the next status. The catch operator further down only sees upstream
                // errors, and hitting it ends collection.
                try {
                    proceed(status)
                } catch (e: CancellationException) {
                    // Rethrown so that cancelling scope still stops the collector instead of being
                    // logged as a handling error.
                    throw e
                } catch (e: Exception) {
                    logFailure("Error while handling status", e)
                }
            }
            .catch { logFailure("Error in statusFlow", it) }
            .launchIn(scope)
    }


    /**
     * Loads the global config, obtains a connection config, publishes Connecting, picks the action
     * visibility and asks the manager to connect. Each failure path publishes a Disconnected state
     * and returns instead of throwing, so performAction and proceed continue after it. Publishing
     * here only updates subscribers and never loops back into proceed, which listens to the
     * manager's status alone.
     */
    private suspend fun connect(action: VpnAction.Connect) {
        logDebug(">>> connect(${action.server.name})")
        log(
            title = "connect(action)",
            level = LogLevel.IMPORTANT,
            "Server = ${action.server.name} (${action.server.nodeId})",
            "Protocol = ${action.protocol.name}",
            "ChangeIp = ${action.changeIp}",
            "ExternalConfig = ${action.externalConfig::class.simpleName}"
        )

        logDebug("#get globalConfig")
        // Takes the first value of the global config stream. An exception and a null value both
        // end up as null and abort the attempt below.
        val globalConfig = runCatching { vpnGlobalConfigFeature.observeGlobalConfig().first() }
            .onFailure { logFailure("Failed to fetch global config", it) }.getOrNull()
        if (globalConfig == null) {
            log(
                title = "Abort",
                level = LogLevel.ERROR,
                "globalConfig is null → Abort connect"
            )
            // This Disconnected carries no protocol.
            updateStatusFlow(ConnectionState.Disconnected(), "connect(...) → GlobalConfig is null")
            logDebug("<<< connect(${action.server.name})")
            return
        }

        logDebug("#status Connecting (starting connection)")
        // performAction has usually published Connecting already. The StateFlow skips it if the
        // new value equals the current one.
        updateStatusFlow(
            ConnectionState.Connecting(protocol = action.protocol),
            "connect(...) → Connection triggered"
        )

        val exclude = globalConfig.exclusions
        log(
            title = "GlobalConfig Loaded",
            level = LogLevel.INFO,
            "AppName = ${globalConfig.appName}",
            "Preset = ${globalConfig.preset}",
            "isPremium = ${globalConfig.isPremium}",
            "Geo = ${globalConfig.geolocation}",
            "Token = ${globalConfig.token != null}",
            "Exclusions = ${exclude?.size ?: 0} apps",
            "ConnectionRoute = ${globalConfig.configUrl}",
            "V2Ray URL = ${globalConfig.v2rayUrl}"
        )

        // Both branches produce the config handed to connectVpn. Any exception thrown while
        // creating, parsing or saving it is caught below and aborts the attempt.
        val connectionConfig = try {
            when (action.externalConfig) {
                is ConfigProvider.NullProvider -> {
                    // On an IP change, the node id of the currently stored config is sent as
                    // previousNodeId next to the requested node id. It is null when changeIp is
                    // false or nothing is stored.
                    val prevNodeId = if (action.changeIp) {
                        (vpnConnectionConfigFeature.connectionConfigFlow()
                            .first())?.nodeId.also { logDebug("Previous NodeId for IP change: $it") }
                    } else null

                    vpnConnectionConfigFeature.createConnectionConfig(
                        preset = globalConfig.preset,
                        protocol = action.protocol,
                        serverId = action.server.id,
                        previousNodeId = prevNodeId,
                        requestedNodeId = action.server.nodeId
                    )
                }

                is ConfigProvider.StringConfig, is ConfigProvider.PoolProvider -> {
                    logDebug("Parsing external config from ${action.externalConfig::class.simpleName}")
                    // An external config is parsed for the requested protocol and then saved. That
                    // makes it the stored config that a later IP change reads back through
                    // connectionConfigFlow.
                    val config = action.externalConfig.getConfig(protocol = action.protocol)

                    logDebug("Saving parsed config to local storage")
                    vpnConnectionConfigFeature.save(config)
                    logDebug("External config saved")

                    config
                }
            }
        } catch (e: Exception) {
            logFailure("Failed to prepare connection config", e)
            logDebug("#status Disconnected (config error)")
            // A server error is reported to subscribers as NoInternetConnectionException, and the
            // status is Disconnected() without a protocol. Any other error is emitted unchanged,
            // with a Disconnected that keeps the protocol.
            if (e is ServerErrorException) {
                log(
                    title = "Server Error",
                    level = LogLevel.ERROR,
                    "Server Error Detected"
                )
                eventChannel.emit(NoInternetConnectionException("Server Error"))
                logDebug("#status Disconnected (Server Error)")
                updateStatusFlow(
                    ConnectionState.Disconnected(),
                    "Connect → Server Error"
                )
                logDebug("<<< performAction(${action.label})")

                return
            }

            updateStatusFlow(
                ConnectionState.Disconnected(protocol = action.protocol),
                "connect(...) → Failed to prepare connection config"
            )
            eventChannel.emit(e)
            logDebug("<<< connect(${action.server.name})")
            return
        }

        log(
            title = "Prepared Config",
            level = LogLevel.INFO,
            "nodeId = ${connectionConfig.nodeId}",
            "host = ${connectionConfig.host}",
            "ipAddress = ${connectionConfig.ipAddress}",
            "city = ${connectionConfig.city}",
            "ovpnTcpPort = ${connectionConfig.ovpnTcpPort}",
            "ovpnUdpPort = ${connectionConfig.ovpnUdpPort}",
            "proxyPort = ${connectionConfig.proxyPort}",
            "ssPort = ${connectionConfig.ssPort}"
        )

        // The when covers every ProductFlavor, so adding a flavor will not compile until it gets a
        // branch here. Only Planet gives VISIBLE and only Lite gives VISIBLE_PREMIUM.
        val visibility = when (globalConfig.preset) {
            ProductFlavor.Vpnly -> ActionVisibility.NOT_VISIBLE
            ProductFlavor.Mars -> ActionVisibility.NOT_VISIBLE
            ProductFlavor.Astro -> ActionVisibility.NOT_VISIBLE
            ProductFlavor.Planet -> ActionVisibility.VISIBLE
            ProductFlavor.Lite -> ActionVisibility.VISIBLE_PREMIUM
            ProductFlavor.NetProxy -> ActionVisibility.NOT_VISIBLE
        }

        log(
            title = "Visibility Selected",
            level = LogLevel.INFO,
            "AppPreset = ${globalConfig.preset}",
            "Resolved = ${visibility.name}"
        )

        log(
            title = "Calling connectVpn(...)",
            level = LogLevel.IMPORTANT,
            "AppName = ${globalConfig.appName}",
            "ExcludeList = ${exclude?.size ?: 0} apps",
            "Protocol = ${action.protocol.name}",
            "Visibility = ${visibility.name}",
            "DisconnectIn = ${action.disconnectIn} ms"
        )
        logDebug("#connectVpn.start")

        // Success only means the manager accepted the request. Progress toward Connected arrives
        // later through vpnConnectManager.status and proceed. A thrown error publishes
        // Disconnected with the action's protocol and is emitted on events.
        runCatching {
            vpnConnectManager.connectVpn(
                config = connectionConfig,
                server = action.server,
                excludeApps = exclude,
                protocol = action.protocol,
                appName = globalConfig.appName,
                v2RayCheckConnectionUrl = globalConfig.v2rayUrl,
                v2RayCheckConnectionUrlDup = globalConfig.xrayUrl,
                timeToDisconnectDefault = action.disconnectIn,
                isPremium = globalConfig.isPremium,
                actionVisibility = visibility.value
            )
        }.onSuccess {
            logDebug("#vpn connect triggered")
            log(
                title = "VPN Connection Triggered",
                level = LogLevel.SUCCESS,
                "Connection started successfully"
            )
        }.onFailure { error ->
            logFailure("connectVpn failed", error)
            logDebug("#status Disconnected (connectVpn failed)")
            updateStatusFlow(
                ConnectionState.Disconnected(protocol = action.protocol),
                "connect(...) → connectVpn failed"
            )
            eventChannel.emit(error)
        }
        logDebug("<<< connect(${action.server.name})")
    }

    /**
     * Maps each deduplicated manager status to a published state or a follow-up action. The
     * decision depends on the status class and, for Disconnected, on lastAction.
     */
    private suspend fun proceed(status: ConnectionState) {
        logDebug(">>> proceed($status)")
        log(
            title = "proceedConnectionStatus",
            level = LogLevel.IMPORTANT,
            "Status = $status",
            "LastAction = ${lastAction?.label ?: "null"}",
            "connectionId = ${status.connectionId}"
        )

        val isConnecting = status is ConnectionState.Connecting
        // Any status other than Connecting ends the 10000 ms timeout, because the attempt has
        // either connected or finished in some other way.
        if (!isConnecting) {
            val timeoutJob = connectionTimeoutJob
            timeoutJob?.cancel()
            logDebug("Canceled connectionTimeoutJob in response to status change → ${timeoutJob != null}")
        }

        when {
            // Connected and Connecting are published as they are, subject to verifyStatus. That
            // means a Connected the device checker does not confirm comes out as Disconnected.
            status is ConnectionState.Connected || isConnecting -> {
                logDebug("Updating statusFlow to ${status::class.simpleName}")
                updateStatusFlow(status, "statusFlow → Normal propagation")
            }

            // The reaction to a disconnect depends on which action led to it. The field is copied
            // to a local so the value stays fixed, and smart-castable, through this branch and the
            // lambdas below.
            status is ConnectionState.Disconnected -> {
                val lastAction = lastAction
                val lastActionLabel = lastAction?.label ?: "null"
                logDebug("Disconnected → LastAction: $lastActionLabel")

                when (lastAction) {
                    is VpnAction.Connect -> {
                        // prepareProtocol on the fallback protocol is treated as "another protocol
                        // can be tried". When it returns false, the attempt ends with an
                        // UnavailableProtocolsException event.
                        if (vpnProtocolFeature.prepareProtocol(lastAction.fallbackProtocol)) {
                            // A Disconnected without a protocol stops the retry and is published
                            // as is.
                            if(status.protocol == null){
                                logDebug("#status update: status.protocol == null - NO RE-CONNECT")
                                updateStatusFlow(status, "Disconnected → No protocol, no retry")
                                return
                            }
                            // The next protocol is written into the same Connect object before
                            // performAction runs it again. performAction then re-stores that
                            // object as lastAction, checks the internet and restarts the timeout.
                            // This repeats on each Disconnected until prepareProtocol returns
                            // false or a Disconnected arrives without a protocol.
                            val nextProtocol = vpnProtocolFeature.retryWithNextProtocol()
                            log(
                                title = "Protocol Switching",
                                level = LogLevel.IMPORTANT,
                                "From = ${lastAction.protocol.name}",
                                "To = ${nextProtocol.name}"
                            )
                            lastAction.updateProtocol(nextProtocol)
                            vpnProtocolFeature.switchProtocol(nextProtocol)
                            logDebug("#action → performAction(RETRY_CONNECT)")
                            performAction(lastAction)
                        } else {
                            logDebug("#status update: Disconnected (no protocols)")
                            log(
                                title = "Protocol Exhausted",
                                level = LogLevel.ERROR,
                                "No protocols left to try → Sending error and disconnecting"
                            )
                            // The published state is rebuilt from the incoming status's id, time
                            // and protocol rather than being the incoming object itself.
                            updateStatusFlow(
                                ConnectionState.Disconnected(
                                    connectionId = status.connectionId,
                                    updatedAt = status.updatedAt,
                                    protocol = status.protocol
                                ),
                                "Disconnected → No protocols left"
                            )
                            eventChannel.emit(UnavailableProtocolsException("No available protocols"))
                        }
                    }

                    is VpnAction.ChangeIp -> {
                        // ChangeIp already disconnected in performAction. Once the manager reports
                        // Disconnected, a Connect with changeIp=true on the same server, protocol
                        // and disconnectIn follows after 2500 ms.
                        changeServerJob = proceedScope.launch {
                            logDebug("Waiting 2500 ms before reconnecting for IP change")
                            delay(2500)
                            if (isActive) {
                                // The Connect runs in scope, not inside changeServerJob.
                                // performAction cancels changeServerJob at its start, and doing
                                // that from inside the same job would cancel the Connect too.
                                scope.launch {
                                    logDebug("Delay complete → Reconnecting with new IP")
                                    performAction(
                                        VpnAction.Connect(
                                            changeIp = true,
                                            server = lastAction.server,
                                            protocol = lastAction.protocol,
                                            disconnectIn = lastAction.disconnectIn
                                        )
                                    )
                                }
                            } else {
                                logDebug("Job cancelled before reconnecting with new IP")
                            }
                        }
                    }

                    is VpnAction.ChangeServer -> {
                        // For a server change, the Disconnected is held back for 2500 ms and then
                        // replaced by ChangeServerDisconnected on statusFlow. A performAction
                        // within that window cancels the job and nothing is published.
                        changeServerJob = proceedScope.launch {
                            logDebug("Waiting 2500 ms before status update for server change")
                            delay(2500)
                            if (isActive) {
                                scope.launch {
                                    logDebug("Delay complete → Updating status to ChangeServerDisconnected")
                                    // This is published straight to statusState. It therefore does
                                    // not reach proceed's ChangeServerDisconnected branch, which
                                    // only runs when the manager itself reports that state.
                                    updateStatusFlow(
                                        ConnectionState.ChangeServerDisconnected(
                                            protocol = status.protocol
                                        ),
                                        "ChangeServer → Delay complete"
                                    )
                                }
                            } else {
                                logDebug("Job cancelled before updating ChangeServerDisconnected")
                            }
                        }
                    }

                    is VpnAction.AddExtraTime -> {
                        logDebug("Disconnected while lastAction was AddExtraTime → treating as clean disconnect")
                        updateStatusFlow(
                            status,
                            "Disconnected → LastAction = AddExtraTime"
                        )
                    }

                    // lastAction is null here, so the status is published as a clean
                    // disconnect.
                    null -> {
                        log(
                            title = "Unknown LastAction",
                            level = LogLevel.ERROR,
                            "lastAction is null → Treating as clean disconnect"
                        )
                        updateStatusFlow(status, "Disconnected → LastAction = null")
                    }

                    else -> {
                        logDebug("Disconnected after ${lastAction.label} → updating flow")
                        updateStatusFlow(status, "Disconnected → Action = ${lastAction.label}")
                    }
                }
            }

            // performAction(Disconnect) publishes Disconnecting, calls disconnectVpn and replaces
            // lastAction with Disconnect. The Disconnected that follows is then published without
            // a retry.
            status is ConnectionState.Disconnecting -> {
                logDebug("Status = Disconnecting → Triggering VpnAction.Disconnect")
                performAction(VpnAction.Disconnect)
            }

            status is ConnectionState.AuthFailed -> {
                logDebug("AuthFailed received → Handling fallback or error")
                // With no global config, appPreset is null, which is not NetProxy, so the
                // protocol-switch path below runs.
                val appPreset =
                    vpnGlobalConfigFeature.observeGlobalConfig().first()?.preset
                if (appPreset != ProductFlavor.NetProxy) {
                    val connectAction = lastAction as? VpnAction.Connect
                    if(connectAction == null){
                        logDebug("#action → Disconnect (auth fail, no connectAction)")
                        performAction(VpnAction.Disconnect)
                    }
                    else{
                        // Unlike the Disconnected retry, this calls connect directly. There is no
                        // internet check, no change to lastAction and no new 10000 ms timeout, and
                        // the jobs are not cancelled.
                        val nextProtocol = vpnProtocolFeature.retryWithNextProtocol()
                        log(
                            title = "Protocol Switching after AuthFailed",
                            level = LogLevel.IMPORTANT,
                            "From = ${connectAction.protocol.name}",
                            "To = ${nextProtocol.name}"
                        )
                        connectAction.updateProtocol(nextProtocol)
                        vpnProtocolFeature.switchProtocol(nextProtocol)
                        logDebug("#action → connect()")
                        connect(connectAction)
                    }
                } else {
                    logDebug("#action → Disconnect (NetProxy + AuthFail)")
                    log(
                        title = "AuthFailed on NetProxy",
                        level = LogLevel.ERROR,
                        "Disconnecting immediately"
                    )
                    // On NetProxy an auth failure is final: the error is emitted before the
                    // disconnect starts.
                    eventChannel.emit(AuthFailedException("Auth Failed"))
                    performAction(VpnAction.Disconnect)
                }
            }

            // A ChangeServerDisconnected reported by the manager leads to a full Disconnect, which
            // also overwrites lastAction.
            status is ConnectionState.ChangeServerDisconnected -> {
                logDebug("ChangeServerDisconnected → Performing VpnAction.Disconnect")
                performAction(VpnAction.Disconnect)
            }
        }

        logDebug("<<< proceed($status)")
    }


    /**
     * Public entry for all actions. Each call cancels any pending delayed reconnect and any
     * connection timeout before acting, so the newest action wins over scheduled work.
     */
    suspend fun performAction(action: VpnAction) {
        logDebug(">>> performAction(${action.label})")
        log(
            title = "performAction", level = LogLevel.IMPORTANT,
            "Action = ${action.label}",
            "Type = ${action::class.simpleName}",
            "Server = ${
                when (action) {
                    is VpnAction.Connect -> action.server.name
                    is VpnAction.ChangeIp -> action.server.name
                    is VpnAction.ChangeServer -> action.server.name
                    else -> "-"
                }
            }",
            "Protocol = ${
                when (action) {
                    is VpnAction.Connect -> action.protocol.name
                    is VpnAction.ChangeIp -> action.protocol.name
                    is VpnAction.ChangeServer -> action.protocol.name
                    else -> "-"
                }
            }",
            "ExtraTime = ${if (action is VpnAction.AddExtraTime) "${action.extraTime} ms" else "-"}"
        )

        if (action !is VpnAction.AddExtraTime) {
            lastAction = action
        }

        val changeJob = changeServerJob
        changeJob?.cancel()
        logDebug("Canceled changeServerOrIpStartConnectionJob → ${changeJob != null}")
        val timeoutJob = connectionTimeoutJob
        timeoutJob?.cancel()
        logDebug("Canceled connectionTimeoutJob → ${timeoutJob != null}")
        logDebug("Cleared previous jobs before executing new action")

        when (action) {
            is VpnAction.Cancel -> {
                logDebug("Action: Cancel → Check for active VPN service")
                // If no service is alive, no status will come from the manager, so Disconnected is
                // published directly. Otherwise the manager's own status stream reports the
                // result.
                if (vpnConnectManager.isAnyServiceAlive()) {
                    logDebug("#disconnect from Cancel")
                    vpnConnectManager.disconnectVpn()
                } else {
                    logDebug("#status Disconnected (no service)")
                    updateStatusFlow(
                        ConnectionState.Disconnected(),
                        "Cancel → No active VPN service"
                    )
                }
            }

            is VpnAction.Disconnect -> {
                logDebug("Action: Disconnect → Updating status to Disconnecting")
                logDebug("#status Disconnecting")
                // Disconnecting is published before disconnectVpn is called, so subscribers see
                // the change even before the manager responds.
                updateStatusFlow(
                    ConnectionState.Disconnecting(),
                    "Manual disconnect requested"
                )
                logDebug("#disconnect from Disconnect")
                vpnConnectManager.disconnectVpn()
            }

            is VpnAction.ChangeIp, is VpnAction.ChangeServer -> {
                logDebug("Action: ${action.label} → Disconnecting current VPN")
                logDebug("#status Connecting (prepare reconnect)")
                // Connecting without a protocol is published during the teardown. It survives
                // verifyStatus because lastAction was just set. The Disconnected that follows is
                // routed by proceed to the delayed reconnect or the server-change status.
                updateStatusFlow(
                    ConnectionState.Connecting(),
                    "${action.label} → Prepare reconnect"
                )
                logDebug("#disconnect from ${action.label}")
                vpnConnectManager.disconnectVpn()
            }

            is VpnAction.AddExtraTime -> {
                logDebug("Action: AddExtraTime → extraTimeMs = ${action.extraTime}")
                vpnConnectManager.addExtraTime(action.extraTime)
            }

            is VpnAction.Connect -> {
                logDebug("Action: Connect → Check Internet + Start Connection")
                // Without internet, no connect call is made. The event is emitted before the
                // Disconnected state.
                if (internetConnectionCheckFeature.isInternetAvailable()) {
                    logDebug("#status Connecting (internet OK)")
                    updateStatusFlow(
                        ConnectionState.Connecting(protocol = action.protocol),
                        "Connect → Internet available"
                    )
                    logDebug("#connect → connect() start")
                    connect(action)
                    // The timer starts only after connect() returns, so the 10000 ms are counted
                    // from that point. For example, if connect returns at 1 s, the check runs at
                    // about 11 s.
                    connectionTimeoutJob = actionScope.launch {
                        logDebug("Timer: Starting connection timeout → 10000 ms")
                        delay(10000)
                        // After 10000 ms still Connecting and with no new action, the attempt is
                        // cut off by disconnecting.
                        if (connectionTimeoutJob?.isActive == true && statusState.value is ConnectionState.Connecting) {
                            // The disconnect is handed to scope because the status it causes makes
                            // proceed cancel connectionTimeoutJob, the job this code is running
                            // in. The Disconnected that follows can then start the protocol retry
                            // in proceed.
                            scope.launch {
                                logDebug("Timeout reached → Disconnecting VPN")
                                vpnConnectManager.disconnectVpn()
                            }
                        } else {
                            logDebug("connectionTimeoutJob completed or cancelled before triggering disconnect")
                        }
                    }
                } else {
                    log(
                        title = "Connection Error",
                        level = LogLevel.ERROR,
                        "No Internet Connection Detected"
                    )
                    eventChannel.emit(NoInternetConnectionException("No Internet Connection"))
                    logDebug("#status Disconnected (no internet)")
                    // Published directly, so this Disconnected does not pass through proceed and
                    // starts no retry.
                    updateStatusFlow(
                        ConnectionState.Disconnected(protocol = action.protocol),
                        "Connect → No Internet Connection"
                    )
                }
            }
        }

        logDebug("<<< performAction(${action.label})")
    }

    /**
     * The only writer of statusState. The reason appears only in the log, and the value stored may
     * differ from the argument after verifyStatus.
     */
    private fun updateStatusFlow(status: ConnectionState, reason: String) {
        log(
            title = "updateStatusFlow",
            level = LogLevel.IMPORTANT,
            "Status = ${status::class.simpleName}",
            "Reason = $reason"
        )
        statusState.value = verifyStatus(status)
    }

    /**
     * Keeps Connected only when the device checker reports an active VPN, and keeps Connecting
     * only when lastAction is set. Any other state passes unchanged. A replacement is Disconnected
     * carrying the original protocol, with connectionId and updatedAt left at the constructor
     * defaults.
     */
    private fun verifyStatus(status: ConnectionState): ConnectionState {
        logDebug(">>> verify($status)")
        var verifiedStatus = status
        val connectionState = status.code
        val connectionId = status.connectionId
        val updatedAt = status.updatedAt
        val protocol = status.protocol

        when (status) {
            is ConnectionState.Connected -> {
                // Checked synchronously each time a Connected is published, whether it came from
                // proceed or from another caller.
                val isVpnConnected = DeviceVpnConnectionChecker.isVpnConnected()
                if (isVpnConnected) {
                    log(
                        title = "Connected Status Verified",
                        level = LogLevel.INFO,
                        "DeviceVpnConnectionChecker = $isVpnConnected",
                        "Status = Connected",
                        "connectionState = $connectionState",
                        "connectionId = $connectionId",
                        "updatedAt = $updatedAt",
                        "protocol = $protocol"
                    )
                } else {
                    log(
                        title = "VPN Connected Status Invalid",
                        level = LogLevel.ERROR,
                        "DeviceVpnConnectionChecker = $isVpnConnected",
                        "Expected Connected, but VPN not connected",
                        "Forcing status = Disconnected()",
                        "connectionState = $connectionState",
                        "connectionId = $connectionId",
                        "updatedAt = $updatedAt",
                        "protocol = $protocol"
                    )
                    verifiedStatus = ConnectionState.Disconnected(protocol = protocol)
                }
            }

            is ConnectionState.Connecting -> {
                val lastAction = lastAction
                if (lastAction == null) {
                    log(
                        title = "Connecting Status Fallback",
                        level = LogLevel.ERROR,
                        "Received Connecting, but lastAction is null",
                        "Forcing status = Disconnected()",
                        "connectionState = $connectionState",
                        "connectionId = $connectionId",
                        "updatedAt = $updatedAt",
                        "protocol = $protocol"
                    )
                    verifiedStatus = ConnectionState.Disconnected(protocol = protocol)
                } else {
                    log(
                        title = "Connecting Status Verified",
                        level = LogLevel.INFO,
                        "lastAction = ${lastAction.label}",
                        "Status = Connecting",
                        "connectionState = $connectionState",
                        "connectionId = $connectionId",
                        "updatedAt = $updatedAt",
                        "protocol = $protocol"
                    )
                }
            }

            else -> {
                log(
                    title = "Passing Status As-Is",
                    level = LogLevel.INFO,
                    "Status = ${status::class.simpleName}",
                    "connectionState = $connectionState",
                    "connectionId = $connectionId",
                    "updatedAt = $updatedAt",
                    "protocol = $protocol"
                )
            }
        }

        logDebug("<<< verify($status) → ${verifiedStatus::class.simpleName}")
        return verifiedStatus
    }

    /**
     * Every log line in this class, including the framed blocks, ends up in Logger.debug under the
     * tag VPN_LIB.
     */
    fun logDebug(msg: String) {
        Logger.debug("VPN_LIB", msg)
    }


    /**
     * Frames the title and lines into a box. Each line is trimmed and cut to at most 145
     * characters. The level only picks the icon, since every level is written through logDebug.
     */
    private fun log(title: String, level: LogLevel, vararg lines: String) {
        val icon = when (level) {
            LogLevel.INFO -> "\u2139\ufe0f"
            LogLevel.SUCCESS -> "✅"
            LogLevel.ERROR -> "❌"
            LogLevel.IMPORTANT -> "🔶"
        }

        val header = "$icon $title $icon"
        val content = lines.joinToString("\n") { "│ ${it.trim().truncate(145)}" }
        val separator = "─────────────────────────────"

        val message = """
┌───── $header ─────
$content
└$separator
        """.trimIndent()

        logDebug(message)
    }

    /**
     * Keeps max-1 characters and adds an ellipsis, so the result is exactly max long. A
     * 200-character line becomes 144 characters plus "…", while a line of 145 characters or fewer
     * is unchanged.
     */
    private fun String.truncate(max: Int): String =
        if (this.length > max) substring(0, max - 1) + "…" else this

    /**
     * Logs the exception's class name, message and the cause's message, with "-" when there is no
     * cause. A missing message appears as the text null through the string template.
     */
    private fun logFailure(title: String, e: Throwable ) {
        val exceptionName = e::class.simpleName
        val msg = e.message
        val cause = e.cause?.message ?: "-"

        val logText = """
        ❌ ┌───── $title ─────
        ❌ │ Type = $exceptionName
        ❌ │ Message = $msg
        ❌ │ Cause = $cause
        ❌ └─────────────────────────────
        """.trimIndent()

        logDebug(logText)
    }

    /**
     * Only selects the icon in log. It does not change where or how the message is written.
     */
    enum class LogLevel {
        INFO, SUCCESS, ERROR, IMPORTANT
    }
}
