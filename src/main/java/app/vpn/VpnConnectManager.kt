/*
 * Routes VPN connect, disconnect and extra-time requests to one of three Android services:
 * CharonVpnService for IKEV2, OpenVPNService for the four OpenVPN-style protocols and
 * V2rayVPNService for X_RAY. It republishes their state as a StateFlow. Statuses from
 * VpnStatusFeature pass through proceedConnectionStatus, which publishes most of them at once but
 * sends Disconnected through a one-second verification job. That job may stop a service, start a
 * cached reconnect or publish the status. connectVpn caches its arguments and, when any service is
 * still running, sets reconnectPending and disconnects first, so the verification job performs the
 * actual connect. Service liveness comes from ActivityManager.getRunningServices, not from state
 * kept here.
 */
package app.vpn

import connector.OpenVpnConnector
import openvpn.OpenVpnController
import v2ray.V2rayController
import ikev2.VpnProfile
import ikev2.VpnType
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.content.ContextCompat
import app.log.Logger
import model2.ActionVisibility
import model2.ConnectionConfigEntity
import model2.ConnectionState as ConnectionStatus
import model2.Server
import model2.VpnProtocol
import de.blinkt.openvpn.core.OpenVPNService
import dev.dev7.lib.v2ray.services.V2rayVPNService
import vpnfeatures.VpnStatusFeature
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import logging.LogInterceptor
import org.strongswan.android.logic.CharonVpnService

class VpnConnectManager(
    private val context: Context,
    connectionStatusFeature: VpnStatusFeature,
    private val logger: LogInterceptor,
) {
    /**
     * SupervisorJob keeps a failing child from cancelling the others; the status collector
     * launched in init runs here on the IO dispatcher.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * A single-threaded dispatcher, so verification job bodies never run in parallel with each
     * other, even when one is cancelled and the next launched right after.
     */
    private val disconnectScope =
        CoroutineScope(newSingleThreadContext("disconnect_verification_thread"))

    /**
     * Starts as Disconnected with no protocol. It is written by the collector path, by the
     * verification job and directly by disconnectVpn, so whichever writes last decides what
     * observers see.
     */
    private val statusFlow =
        MutableStateFlow<ConnectionStatus>(ConnectionStatus.Disconnected(protocol = null))
    /**
     * Read-only view handed to observers; writes stay inside this class.
     */
    val status: StateFlow<ConnectionStatus>
        get() = statusFlow.asStateFlow()

    init {
        // An exception thrown by proceedConnectionStatus is logged for that status alone; the
        // catch below ends collection only when the status flow itself fails.
        connectionStatusFeature.observeStatus()
            .flowOn(Dispatchers.IO)
            .onEach {
                try {
                    proceedConnectionStatus(it)
                } catch (e: CancellationException) {
                    // Rethrowing lets cancellation of scope stop the collector, instead of being
                    // logged and swallowed like an ordinary failure.
                    throw e
                } catch (e: Exception) {
                    Logger.debug(message = "CATCH ERROR FLOW => ${e.cause}")
                }
            }
            .catch { Logger.debug(message = "CATCH ERROR FLOW => ${it.cause}") }
            .launchIn(scope)
    }

    /**
     * Separates a username/password block appended to an OpenVPN profile. extractCredentials and
     * stripCustomCredentials both depend on this exact text.
     */
    private val customUsernameMarker = "-----CUSTOM USERNAME PASSWORD-----"

    /**
     * Handle of the pending Disconnected verification. Each proceedConnectionStatus call cancels
     * it before doing anything else.
     */
    private var verificationJob: Job? = null

    /**
     * Snapshot of the last connectVpn arguments that passed the protocol-support check. The
     * verification job replays it as a fresh connectVpn call when reconnectPending is set.
     */
    private data class CachedParams(
        val config: ConnectionConfigEntity,
        val server: Server,
        val excludeBrivoFenList: HashSet<String>?,
        val protocol: VpnProtocol,
        val appName: String,
        val v2RayCheckConnectionUrl: String,
        val v2RayCheckConnectionUrlDup: String,
        val timeToDisconnectDefault: Long,
        val isPremium: Boolean,
        val actionVisibility: Int
    )

    /**
     * Set only in connectVpn and never cleared in this class, so once set it always holds the most
     * recent supported request.
     */
    private var cachedParams: CachedParams? = null
    /**
     * True while a connectVpn call waits for an already running service to stop. An unsupported
     * protocol or a direct start clears it.
     */
    private var reconnectPending = false

    /**
     * Handles each status from VpnStatusFeature. Because any pending verification is cancelled
     * first, only the latest Disconnected in a burst is acted on. For example, Disconnected
     * followed half a second later by Connected cancels the delayed check, and Connected is
     * published straight away.
     */
    private fun proceedConnectionStatus(status: ConnectionStatus) {
        logInfo(">>> proceed/manager(${status::class.simpleName})")

        logBox(
            "Proceed Connection Status", LogLevel2.INFO,
            "New Status = ${status::class.simpleName}"
        )

        // This cancel also interrupts a verification still sleeping in its delay, whatever kind of
        // status arrives next.
        verificationJob?.cancel()

        if (status is ConnectionStatus.Disconnected) {
            verificationJob = disconnectScope.launch {

                // The one-second wait gives services time to stop before liveness is read. A newer
                // status during the wait cancels the whole job.
                delay(1000)

                // A protocol in the status asks for that one service to be stopped. Null means a
                // general disconnect, handled by the liveness and reconnect steps below.
                val protocolToDisconnect = status.protocol
                logBox(
                    "Disconnect Verification",
                    LogLevel2.IMPORTANT,
                    "Protocol = ${protocolToDisconnect}",
                    "Should start new connection = ${reconnectPending}",
                    "Job = ${verificationJob}"
                )

                if (protocolToDisconnect != null) {
                    logBox(
                        "⚠️ Received status to disconnect by protocol",
                        LogLevel2.INFO,
                        "Protocol: ${protocolToDisconnect}",
                        "Last status: ${statusFlow.value}"
                    )

                    // There are three outcomes. If the matching service was running, a stop
                    // request is sent. If it was not running but the published status names this
                    // protocol, Disconnected is published. Otherwise statusFlow is left unchanged.
                    if (disconnectByProtocolVpn(protocolToDisconnect)) {
                        logBox(
                            "✅ Disconnected successfully",
                            LogLevel2.INFO,
                            "Protocol: ${protocolToDisconnect}"
                        )
                    } else if (statusFlow.value.protocol == protocolToDisconnect) {
                        logBox(
                            "⚠️ Protocol was already disconnected, but force update status",
                            LogLevel2.INFO,
                            "Forcing status to Disconnected(null)",
                            "Protocol: ${protocolToDisconnect}",
                            "Last status: ${statusFlow.value}"
                        )
                        logInfo("#status = Disconnected(null) (force)")
                        statusFlow.value = ConnectionStatus.Disconnected(protocol = protocolToDisconnect)
                    } else {
                        logBox(
                            "❌ Nothing to disconnect",
                            LogLevel2.INFO,
                            "Service was not running",
                            "Don't update status",
                            "Protocol: ${protocolToDisconnect}",
                            "Last status: ${statusFlow.value}"
                        )
                    }
                    // With a protocol present, neither the reconnect nor the restore step below
                    // runs for this status.
                    return@launch
                }

                // Если какой-либо сервис еще жив → безусловно вызываем disconnect
                if (isAnyServiceAlive()) {
                    logInfo("Some service is still alive, forcing disconnect...")
                    // disconnectVpn stops only the first running service in findRunningProtocol's
                    // order. Nothing is published here unless disconnectVpn writes statusFlow
                    // itself.
                    disconnectVpn()
                    return@launch
                }

                // Если ожидается переподключение и параметры сохранены → запускаем новое подключение
                if ((reconnectPending) && cachedParams != null) {
                    logInfo("No services alive. Starting new connection after previous disconnect...")

                    // connectVpn repeats its own support and liveness checks. With no service
                    // alive it clears reconnectPending and starts the cached protocol directly, on
                    // the verification thread.
                    cachedParams?.apply {
                        logInfo("#connectVpn.start (auto reconnect)")

                        connectVpn(
                            config,
                            server,
                            excludeBrivoFenList,
                            protocol,
                            appName,
                            v2RayCheckConnectionUrl,
                            v2RayCheckConnectionUrlDup,
                            timeToDisconnectDefault,
                            isPremium,
                            actionVisibility
                        )
                    }
                    return@launch
                }

                // Если никаких действий не выполнено → обновляем статус как было
                logInfo("No service alive. Restoring previous status: ${status::class.simpleName}")
                logInfo("#status = ${status::class.simpleName} (restore)")
                // Reached only when no service is alive and no reconnect is due, so observers see
                // this Disconnected at least one second after the collector received it.
                statusFlow.value = status
            }

            logInfo("<<< proceed/manager(${status::class.simpleName})")
            return // ⚠️ статус не публикуется немедленно — он опубликуется только после проверки
        }

        // Для остальных статусов → публикуем сразу
        if (status is ConnectionStatus.Connecting) {
            logInfo("⚠️ WARNING: received Connecting in direct status publish")
        }

        logInfo("#status = ${status::class.simpleName}")
        statusFlow.value = status

        logInfo("<<< proceed(${status::class.simpleName})")
    }

    /**
     * Selects the icon that frames a logBox header.
     */
    enum class LogLevel2 { INFO, SUCCESS, ERROR, IMPORTANT }

    /**
     * Builds a bordered multi-line block and sends it through logInfo. Each message is trimmed and
     * capped at 145 characters: a 200-character line becomes its first 144 characters plus an
     * ellipsis.
     */
    private fun logBox(title: String, type: LogLevel2, vararg messages: String) {
        val icon = when (type) {
            LogLevel2.INFO -> "ℹ️"
            LogLevel2.SUCCESS -> "✅"
            LogLevel2.ERROR -> "❌"
            LogLevel2.IMPORTANT -> "🔶"
        }

        val header = "$icon $title $icon"
        val maxLineLength = 145

        fun truncate(line: String): String {
            val trimmed = line.trim()
            return if (trimmed.length > maxLineLength)
                trimmed.take(maxLineLength - 1) + "…"
            else
                trimmed
        }

        // trimIndent drops the empty first line and the space-only last line. No common indent is
        // removed, because the border lines start at column zero.
        val box = buildString {
            append("\n┌───── $header ─────\n")
            append(messages.joinToString("\n") { "│ ${truncate(it)}" })
            append("\n└─────────────────────────────\n        ")
        }.trimIndent()

        logInfo(box)
    }

    // ==================== Public API ====================

    fun connectVpn(
        config: ConnectionConfigEntity,
        server: Server,
        excludeApps: HashSet<String>?,
        protocol: VpnProtocol,
        appName: String,
        v2RayCheckConnectionUrl: String,
        v2RayCheckConnectionUrlDup: String,
        timeToDisconnectDefault: Long,
        isPremium: Boolean,
        actionVisibility: Int
    ) {
        // The connect flow first rejects protocols the config does not mark as supported, then
        // caches the arguments. If any VPN service is still running, the start is deferred to the
        // Disconnected verification; otherwise the chosen protocol starts at once.
        logBox(
            "CONNECT VPN",
            LogLevel2.IMPORTANT,
            "Exclude apps = $excludeApps",
            "Protocol = $protocol",
            "Server = ${server.name}",
            "v2Ray check URL = $v2RayCheckConnectionUrl",
            "v2Ray check URL Dup = $v2RayCheckConnectionUrlDup",
            "Time to disconnect default = $timeToDisconnectDefault",
            "isPremium = $isPremium",
            "actionVisibility = $actionVisibility"
        )

        // A support flag counts only when it equals 1, and a null flag is treated as 0. For
        // example, xRaySupport() returning null or 2 makes X_RAY unsupported.
        val isProtocolSupported = when (protocol) {
            VpnProtocol.IKEV2 -> (config.ikev2Support() ?: 0) == 1
            VpnProtocol.OPEN_VPN_TCP -> (config.openVpnTcpSupport() ?: 0) == 1
            VpnProtocol.OPEN_VPN_UDP -> (config.openVpnUdpSupport() ?: 0) == 1
            VpnProtocol.PLANET_X_TCP -> (config.planetXTcpSupport() ?: 0) == 1
            VpnProtocol.PLANET_X_UDP -> (config.planetXUdpSupport() ?: 0) == 1
            VpnProtocol.X_RAY -> (config.xRaySupport() ?: 0) == 1
        }

        logInfo("Node supports protocol [$protocol] = $isProtocolSupported")

        // An unsupported protocol clears any pending reconnect and tears down whatever is running.
        // cachedParams keeps its previous value because the return comes before it is set.
        if (!isProtocolSupported) {
            logInfo("Protocol not supported. Disconnecting without reconnect.")
            reconnectPending = false
            disconnectVpn()
            return
        }

        logBox(
            "Start VPN Connect",
            LogLevel2.INFO,
            "Protocol = ${protocol.displayName()}",
            "Server = ${server.name}"
        )

        // Cached before the liveness check, so the verification job can replay this exact request
        // once the old service has stopped.
        cachedParams = CachedParams(
            config = config,
            server = server,
            excludeBrivoFenList = excludeApps,
            protocol = protocol,
            appName = appName,
            v2RayCheckConnectionUrl = v2RayCheckConnectionUrl,
            v2RayCheckConnectionUrlDup = v2RayCheckConnectionUrlDup,
            timeToDisconnectDefault = timeToDisconnectDefault,
            isPremium = isPremium,
            actionVisibility = actionVisibility
        )

        // A running service of any protocol, including the same one, is stopped first. The new
        // connection then waits for the verification job to call connectVpn again with the cached
        // parameters.
        if (isAnyServiceAlive()) {
            logInfo("Service already running. Scheduling reconnect.")
            reconnectPending = true
            disconnectVpn()
            return
        }

        reconnectPending = false
        logInfo("No active VPN services. Starting connection for protocol = $protocol")

        // The two PLANET_X protocols share the OpenVPN launcher, and IKEV2 goes through
        // launchServiceConnect.
        when (protocol) {
            VpnProtocol.IKEV2 -> launchServiceConnect(
                config,
                server,
                isPremium,
                actionVisibility,
                timeToDisconnectDefault,
                excludeApps)

            VpnProtocol.OPEN_VPN_TCP,
            VpnProtocol.OPEN_VPN_UDP,
            VpnProtocol.PLANET_X_TCP,
            VpnProtocol.PLANET_X_UDP -> startOpenVpn(config, server, excludeApps,
                appName,
                timeToDisconnectDefault,
                isPremium,
                actionVisibility)

            VpnProtocol.X_RAY -> startXray(
                config,
                server,
                excludeApps,
                appName,
                v2RayCheckConnectionUrl,
                v2RayCheckConnectionUrlDup,
                timeToDisconnectDefault,
                isPremium,
                actionVisibility)
        }
    }

    /**
     * Stops the service behind the given protocol and returns whether it was running. True means a
     * stop was requested after a positive liveness check, not that the service has already
     * stopped.
     */
    fun disconnectByProtocolVpn(protocol: VpnProtocol): Boolean {
        logBox(
            "disconnectByProtocolVpn",
            LogLevel2.IMPORTANT,
            "Protocol = $protocol"
        )

        return when (protocol) {
            VpnProtocol.IKEV2 -> {
                if (isServiceRunning(CharonVpnService::class.java)) {
                    logInfo("✅ Disconnecting CharonVpnService...")
                    sendCharonDisconnect()
                    true
                } else {
                    logInfo("❌ CharonVpnService is not running")
                    false
                }
            }

            VpnProtocol.OPEN_VPN_TCP,
            VpnProtocol.OPEN_VPN_UDP,
            VpnProtocol.PLANET_X_TCP,
            VpnProtocol.PLANET_X_UDP -> {
                if (isServiceRunning(OpenVPNService::class.java)) {
                    logInfo("✅ Disconnecting OpenVPNService...")
                    stopOpenVpn()
                    true
                } else {
                    logInfo("❌ OpenVPNService is not running")
                    false
                }
            }

            VpnProtocol.X_RAY -> {
                if (isServiceRunning(V2rayVPNService::class.java)) {
                    logInfo("✅ Disconnecting V2rayVPNService...")
                    stopV2ray()
                    true
                } else {
                    logInfo("❌ V2rayVPNService is not running")
                    false
                }
            }
        }
    }

    /**
     * Stops the first running service found. Disconnected is published directly only when no
     * service is running, or when the service was gone by the time disconnectByProtocolVpn checked
     * again. After a stop request, statusFlow is left as it is.
     */
    fun disconnectVpn() {
        logBox(
            "disconnectVpn()",
            LogLevel2.IMPORTANT,
        )

        // findRunningProtocol reports any OpenVPN service as OPEN_VPN_TCP, which
        // disconnectByProtocolVpn treats the same as the other three OpenVPN-style protocols.
        val runningProtocol = findRunningProtocol()

        if (runningProtocol != null) {
            logInfo("Trying to disconnect by protocol: $runningProtocol")
            val disconnected = disconnectByProtocolVpn(runningProtocol)

            if (!disconnected) {
                logInfo("⚠️ Service for $runningProtocol was not running — forcing Disconnected state manually")
                statusFlow.value = ConnectionStatus.Disconnected(protocol = runningProtocol)
            }
        } else {
            logInfo("✅ Disconnect initiated successfully for $runningProtocol")
            statusFlow.value = ConnectionStatus.Disconnected(protocol = null)
        }
    }

    // ==================== Launchers ====================

    private fun startXray(
        config: ConnectionConfigEntity,
        server: Server,
        excludeApps: HashSet<String>?,
        appName: String,
        v2RayCheckUrl: String,
        v2RayCheckUrlDup: String,
        timeToDisconnectDefault: Long,
        isPremium: Boolean,
        actionVisibility: Int
    ) {
        // The exclusion set is copied into an ArrayList, empty when the set is null.
        // V2rayController.connect receives the host, the X-Ray config, the server name and country
        // code, and the timer and display settings.
        Logger.error("VpnConnectManager", "Try connect new connect XRay")
        val excludedList = ArrayList<String>()
        excludeApps?.forEach { excludedList.add(it) }
        V2rayController.connect(
            context,
            config.host(),
            config.xRayConfig(),
            excludedList,
            server.countryCode,
            server.name,
            appName,
            v2RayCheckUrl,
            v2RayCheckUrlDup,
            timeToDisconnectDefault,
            isPremium,
            actionVisibility
        )
    }

    /**
     * Starts OpenVPNService with its timer and display extras first, then hands the profile and
     * credentials to OpenVpnConnector.
     */
    private fun startOpenVpn(
        config: ConnectionConfigEntity,
        server: Server,
        excludeApps: HashSet<String>?,
        appName: String,
        timeToDisconnectDefault: Long,
        isPremium: Boolean,
        actionVisibility: Int
    ) {
        val intent = Intent(context, OpenVPNService::class.java)
        intent.action = "de.blinkt.openvpn.START_SERVICE"
        intent.putExtra("com.freevpnplanet.EXTRA_IS_PREMIUM", isPremium)
        intent.putExtra("com.freevpnplanet.EXTRA_ACTION_VISIBILITY", actionVisibility)
        intent.putExtra("com.freevpnplanet.EXTRA_APP_NAME", appName)
        intent.putExtra("com.freevpnplanet.EXTRA_TIME_TO_FINISH", timeToDisconnectDefault)
        context.startService(intent)

        // Credentials embedded after the marker win over the config's username and password. A
        // profile ending in the marker line, then user1, then pass1 yields (user1, pass1). A null
        // profile or a missing marker block falls back to the config fields.
        val (username, password) =
            config.ovpnConfig()?.let { extractCredentials(it) }
                ?: (config.username() to config.password())

        // The marker block is removed, so the marker and the lines after it are not passed to
        // OpenVpnConnector; a null profile stays null.
        val finalOvpnProfile = config.ovpnConfig()?.let { stripCustomCredentials(it) }

        OpenVpnConnector.connect(
            context,
            finalOvpnProfile,
            server.name,
            server.countryCode,
            username,
            password,
            excludeApps,
            appName,
            isPremium,
            timeToDisconnectDefault,
            actionVisibility
        )
    }

    // ==================== Helpers Launchers ====================

    private fun launchServiceConnect(
        config: ConnectionConfigEntity,
        server: Server,
        isPremium: Boolean,
        actionVisibility: Int,
        timeToDisconnectDefault: Long,
        excludeApps: HashSet<String>?
    ) {
        // Forwards its arguments unchanged to startForegroundConnect.
        startForegroundConnect(config, server,
            isPremium,
            actionVisibility,
            timeToDisconnectDefault,
            excludeApps)
    }

    private fun startForegroundConnect(
        config: ConnectionConfigEntity,
        server: Server,
        isPremium: Boolean,
        actionVisibility: Int,
        timeToDisconnectDefault: Long,
        excludeApps: HashSet<String>?
    ) {
        // The IKEV2 profile reaches CharonVpnService inside an ACTION_CONNECT intent.
        // ContextCompat uses startForegroundService on Android 8 and later, and startService
        // before that.
        val profile = buildVpnProfile(config, server, excludeApps)
        val intent =
            buildCharonIntent(
                "com.free.vpn.renleno.ACTION_CONNECT",
                profile,
                isPremium,
                actionVisibility,
                timeToDisconnectDefault)

        ContextCompat.startForegroundService(context, intent)
    }

    /**
     * Disconnect reuses the intent builder with no profile, premium off, NOT_VISIBLE action
     * visibility and a zero timer.
     */
    private fun sendCharonDisconnect() {
        ContextCompat.startForegroundService(
            context,
            buildCharonIntent(
                "com.free.vpn.renleno.ACTION_DISCONNECT",
                null,
                false,
                ActionVisibility.NOT_VISIBLE.value,
                0
            )
        )
    }

    /**
     * Stops through OpenVpnController and also sends an ACTION_DISCONNECT intent to
     * OpenVPNService. It uses startForegroundService on Android 8 and later, and startService
     * below that.
     */
    private fun stopOpenVpn() {
        OpenVpnController.stop(context)
        val intent = Intent(context, OpenVPNService::class.java).apply {
            action = "com.free.vpn.renleno.ACTION_DISCONNECT"
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent)
        } else {
            context.startService(intent)
        }
    }

    /**
     * Stopping X_RAY is delegated entirely to V2rayController.
     */
    private fun stopV2ray() {
        Logger.error("VpnConnectManager", "disconnect V2ray [V2rayController.StopV2ray]")
        V2rayController.stop(context)
    }

    // ==================== Utils ====================

    private fun extractCredentials(profile: String): Pair<String, String>? {
        // Captures the two lines right after the marker line, each made only of letters, digits or
        // underscores. The marker's dashes and spaces are literal outside a character class, so it
        // is embedded unescaped. No match returns null.
        val pattern = "$customUsernameMarker\\n(\\w+)\\n(\\w+)"
        return Regex(pattern).find(profile)?.let { match ->
            match.groupValues[1] to match.groupValues[2]
        }
    }

    /**
     * The host serves as both gateway and remote identity, and the login is IKEv2 EAP with the
     * config's username and password.
     */
    private fun buildVpnProfile(
        config: ConnectionConfigEntity,
        server: Server,
        excludeApps: HashSet<String>?) =
        VpnProfile().apply {
            setName(server.name)
            setGateway(config.host())
            setLocalId(config.localId())
            setRemoteId(config.host())
            setCountryCode(server.countryCode)
            setUsername(config.username())
            setPassword(config.password())
            setVpnType(VpnType.IKEV2_EAP)
            setFlags(7)

            // A non-null exclusion set, even an empty one, turns on exclude mode with that list.
            // Null turns per-app selection off.
            excludeApps?.let {
                setSelectedAppsHandling(VpnProfile.AppSelection.SELECTED_APPS_EXCLUDE)
                setSelectedApps(excludeApps.toList())
            } ?: run {
                setSelectedAppsHandling(VpnProfile.AppSelection.SELECTED_APPS_DISABLE)
            }
        }

    /**
     * Compares fully qualified class names against the services ActivityManager reports; on
     * Android 8 and later that list holds only this app's own services. A missing ActivityManager
     * counts as not running, and every call writes a log box.
     */
    private fun isServiceRunning(serviceClass: Class<*>): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        if (manager == null) {
            logBox("Check VpnService", LogLevel2.ERROR, "ActivityManager is null")
            return false
        }

        val isRunning = manager.getRunningServices(Integer.MAX_VALUE).any {
            it.service.className == serviceClass.name
        }

        logBox(
            "Check VpnService",
            LogLevel2.INFO,
            "Target class = ${serviceClass.name}",
            "Is running = $isRunning"
        )

        return isRunning
    }

    /**
     * Every log line from this class, logBox included, goes to Logger.debug under the VPN_LIB tag.
     */
    fun logInfo(msg: String) {
        Logger.debug("VPN_LIB", msg)
    }

    /**
     * Removes the marker line and everything after it to the end of the profile, with
     * DOT_MATCHES_ALL letting the final .* span line breaks. A newline is required before the
     * marker, so a marker on the very first line is not removed.
     */
    fun stripCustomCredentials(ovpnProfile: String): String {
        return Regex("\\n$customUsernameMarker\\n.*", RegexOption.DOT_MATCHES_ALL)
            .replace(ovpnProfile, "")
    }

    /**
     * Sends the extra time to the service that matches the current protocol. Android 8 and later
     * get startForegroundService for OpenVPN, and X_RAY goes through V2rayController.
     */
    fun addExtraTime(extraTimeInMillis: Long) {
        logBox(
            "addExtraTime",
            LogLevel2.IMPORTANT,
            "extraTimeMs = $extraTimeInMillis"
        )
        // cachedParams is never cleared here, so findRunningProtocol is consulted only before the
        // first supported connectVpn call.
        val currentProtocol = cachedParams?.protocol ?: findRunningProtocol()
        when (currentProtocol) {
            null -> {
                logInfo("addExtraTime: no running protocol found")
            }
            VpnProtocol.IKEV2 -> {
                val intent = Intent(context, CharonVpnService::class.java)
                intent.action = "com.freevpnplanet.charon.ACTION_ADD_EXTRA_TIME"
                intent.putExtra("com.freevpnplanet.charon.EXTRA_ADD_EXTRA_TIME_MS", extraTimeInMillis)
                ContextCompat.startForegroundService(context, intent)
            }
            VpnProtocol.OPEN_VPN_TCP, VpnProtocol.OPEN_VPN_UDP,
            VpnProtocol.PLANET_X_TCP, VpnProtocol.PLANET_X_UDP -> {
                val intent = Intent(context, OpenVPNService::class.java)
                intent.action = "com.freevpnplanet.ACTION_ADD_EXTRA_TIME"
                intent.putExtra("com.freevpnplanet.EXTRA_ADD_EXTRA_TIME_MS", extraTimeInMillis)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent)
                } else {
                    context.startService(intent)
                }
            }
            VpnProtocol.X_RAY -> {
                V2rayController.addExtraTime(context, extraTimeInMillis)
            }
        }
    }

    /**
     * Shared by the connect and disconnect paths. The profile extra is added only when a profile
     * is given, while the external-action flag is always set to true.
     */
    private fun buildCharonIntent(
        action: String,
        vpnProfile: VpnProfile?,
        isPremium: Boolean,
        actionVisibility: Int,
        timeToDisconnectDefault: Long
    ) = Intent(context, CharonVpnService::class.java).apply {
        vpnProfile?.let { putExtra("com.free.vpn.renleno.EXTRA_PROFILE", it) }
        putExtra("com.free.vpn.renleno.EXTRA_IS_EXTERNAL_ACTION", true)
        putExtra("com.freevpnplanet.EXTRA_IS_PREMIUM", isPremium)
        putExtra("com.freevpnplanet.EXTRA_ACTION_VISIBILITY", actionVisibility)
        putExtra("com.freevpnplanet.EXTRA_TIME_TO_DISCONNECT", timeToDisconnectDefault)
        this.action = action
    }

    /**
     * Checks IKEV2, then OpenVPN, then X_RAY and returns the first hit, so with two services up
     * only the earlier one is reported.
     */
    fun findRunningProtocol(): VpnProtocol? {
        return when {
            isServiceRunning(CharonVpnService::class.java) -> VpnProtocol.IKEV2
            isServiceRunning(OpenVPNService::class.java) -> VpnProtocol.OPEN_VPN_TCP
            isServiceRunning(V2rayVPNService::class.java) -> VpnProtocol.X_RAY
            else -> null
        }
    }

    /**
     * One protocol per service is enough, because isServiceByProtocolAlive maps all four
     * OpenVPN-style protocols to the same service. associateWith evaluates all three before any()
     * is applied, so every result reaches the log.
     */
    fun isAnyServiceAlive(): Boolean {
        val checks = listOf(
            VpnProtocol.IKEV2,
            VpnProtocol.OPEN_VPN_TCP,
            VpnProtocol.X_RAY
        )

        val results = checks.associateWith { isServiceByProtocolAlive(it) }

        val result = results.values.any { it }

        logBox(
            "Check: isAnyServiceAlive",
            LogLevel2.INFO,
            *results.map { (k, v) -> "$k = $v" }.toTypedArray(),
            "Result = $result"
        )

        return result
    }

    /**
     * Uses the same protocol-to-service mapping as disconnectByProtocolVpn and adds its own log
     * box on top of the one isServiceRunning writes.
     */
    fun isServiceByProtocolAlive(protocol: VpnProtocol): Boolean {
        val isAlive = when (protocol) {
            VpnProtocol.IKEV2 ->
                isServiceRunning(CharonVpnService::class.java)

            VpnProtocol.OPEN_VPN_TCP,
            VpnProtocol.OPEN_VPN_UDP,
            VpnProtocol.PLANET_X_TCP,
            VpnProtocol.PLANET_X_UDP ->
                isServiceRunning(OpenVPNService::class.java)

            VpnProtocol.X_RAY ->
                isServiceRunning(V2rayVPNService::class.java)
        }

        logBox(
            "Check: isServiceByProtocolAlive",
            LogLevel2.INFO,
            "Protocol = $protocol",
            "Alive = $isAlive"
        )

        return isAlive
    }
}
