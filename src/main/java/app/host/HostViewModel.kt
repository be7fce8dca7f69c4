/*
 * Keeps the VPN library's global config in step with app state for as long as the view model
 * lives. The init block starts four flows in viewModelScope. Account state feeds the token field,
 * and the exclusion list combined with settings feeds the exclusions field; each is applied as a
 * read-modify-write of the current global config. The config-pool and fetch-pool flows are
 * collected with no per-item handling, so their errors reach a logger. The two writers share one
 * Mutex, so one update does not save a stale copy over the other's field.
 */
package app.host

import account.AccountState
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import configpool.ConfigPoolManager
import app.logging.Crashlytics as AppLog
import app.logging.LogSink as VpnLogger
import data.entity.AppException
import rallevel.RalleVelFeature
import auth.AuthFeature
import vpnfeatures.VpnGlobalConfigFeature
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import model2.VpnSettings
import settings.SettingsFeature
import java.util.HashSet

class HostViewModel(
    authFeature: AuthFeature,
    ralleVelFeature: RalleVelFeature,
    settingsFeature: SettingsFeature,
    vpnGlobalConfigFeature: VpnGlobalConfigFeature,
    vpnLogger: VpnLogger,
    configPoolManager: ConfigPoolManager
) : ViewModel() {

    /**
     * Each chain starts collecting at construction and is cancelled with viewModelScope. In the
     * first two chains, flowOn moves the source and the onEach writer to Dispatchers.IO. The catch
     * placed after it sees errors from both and runs in the collecting context. combine emits only
     * once both the exclusion list and the settings have produced a value, and then again whenever
     * either changes.
     */
    init {
        // Handle global config change watching token changes
        authFeature.observeAccountState()
            .onEach(ChangeTokenConfig(vpnGlobalConfigFeature))
            .flowOn(Dispatchers.IO)
            .catch(TokenErrorHandler(vpnLogger))
            .launchIn(viewModelScope)

        // Handle global config change watching excluded app list changes

        ralleVelFeature
            .observeRalleVel()
            .combine(
                settingsFeature
                    .observeSettings(),
                ExcludedAppsMapper()
            )
            .onEach(ExcludedAppsConfig(vpnGlobalConfigFeature))
            .flowOn(Dispatchers.IO)
            .catch(ExcludedAppsErrorHandler(vpnLogger))
            .launchIn(viewModelScope)

        // Logs unexpected errors of the config pool flow
        configPoolManager
            .configPoolFlow()
            .catch(GlobalErrorHandler())
            .launchIn(viewModelScope)

        // error handling for configPoolManager errors
        configPoolManager
            .fetchPoolFlow()
            .catch(FetchPoolErrorHandler(vpnLogger))
            .launchIn(viewModelScope)
    }

    /**
     * Logs errors from the token chain. Once it runs, that chain has ended, and later token
     * changes are no longer applied.
     */
    private class TokenErrorHandler(
        val vpnLogger: VpnLogger
    ) : suspend (FlowCollector<*>, Throwable) -> Unit {
        override suspend fun invoke(collector: FlowCollector<*>, error: Throwable) {
            vpnLogger.d("showLog", "error change global config token $error")
        }
    }

    /**
     * Writes the latest account token into the global config; a null account state or a null token
     * sets the field to null.
     */
    private class ChangeTokenConfig(
        private val vpnGlobalConfigFeature: VpnGlobalConfigFeature
    ) : suspend (AccountState?) -> Unit {
        override suspend fun invoke(accountState: AccountState?) {
            // Only whether a token exists is recorded, never its value.
            AppLog.recordNonFatal(
                message = "HostViewModel -> Change Lib global config with token [" +
                    (if (accountState?.token != null) "<redacted>" else "null") + "]"
            )
            // Reading and writing under the shared lock stops a concurrent exclusions update from
            // saving a copy that still holds the old token, and the reverse.
            globalConfigMutex.withLock {
                // firstOrNull takes one current value from the observed config and gives null if
                // the flow completes without emitting.
                val globalConfig = vpnGlobalConfigFeature
                    .observeGlobalConfig()
                    .firstOrNull()
                // With no config yet, the change is dropped rather than queued; it is written only
                // if the source emits again later.
                if (globalConfig != null) {
                    vpnGlobalConfigFeature.updateGlobalConfig(
                        globalConfig.copy(
                            token = accountState?.token
                        )
                    )
                }
            }
        }
    }

    /**
     * Logs errors from the exclusions chain, which then stops applying changes to the list or to
     * settings.
     */
    private class ExcludedAppsErrorHandler(
        val vpnLogger: VpnLogger
    ) : suspend (FlowCollector<*>, Throwable) -> Unit {
        override suspend fun invoke(collector: FlowCollector<*>, error: Throwable) {
            vpnLogger.d("showLog", "error change global config excluded apps $error")
        }
    }

    /**
     * Turns the list and settings into the set of app ids to exclude. For example, entries with
     * ids a, b and a, with the feature enabled, give {a, b}, since duplicates collapse; with the
     * feature disabled the result is an empty set, which clears all exclusions.
     */
    private class ExcludedAppsMapper() : suspend (List<AppException>, VpnSettings) -> HashSet<String> {
        override suspend fun invoke(
            ralleVel: List<AppException>,
            settings: VpnSettings
        ): HashSet<String> =
            if (settings.isRalleVelEnabled) {
                ralleVel
                    .map { it.id }
                    .let { HashSet(it) }
            } else {
                HashSet()
            }
    }

    /**
     * Writes the computed set into the exclusions field and leaves the token and all other fields
     * as they were read.
     */
    private class ExcludedAppsConfig(
        private val vpnGlobalConfigFeature: VpnGlobalConfigFeature
    ) : suspend (HashSet<String>) -> Unit {
        override suspend fun invoke(excludedApps: HashSet<String>) {
            // The full set of ids goes into the non-fatal record.
            AppLog.recordNonFatal(
                message = "HostViewModel -> Change Lib global config with excluded apps [$excludedApps]"
            )
            globalConfigMutex.withLock {
                val globalConfig = vpnGlobalConfigFeature
                    .observeGlobalConfig()
                    .firstOrNull()
                if (globalConfig != null) {
                    vpnGlobalConfigFeature.updateGlobalConfig(
                        globalConfig.copy(
                            exclusions = excludedApps
                        )
                    )
                }
            }
        }
    }

    /**
     * Logs a fixed banner line and then the error's localized message under the CONFIG_POOL tag; a
     * null message is logged as the text null.
     */
    private class GlobalErrorHandler : suspend (FlowCollector<*>, Throwable) -> Unit {
        override suspend fun invoke(collector: FlowCollector<*>, error: Throwable) {
            AppLog.log(
                tag = "CONFIG_POOL",
                line = "\uD83D\uDEAB\uD83D\uDEAB***** UNEXPECTED GLOBAL ERROR *****\uD83D\uDEAB"
            )
            AppLog.log(
                tag = "CONFIG_POOL",
                line = "${error.localizedMessage}"
            )
        }
    }

    /**
     * Logs errors from the fetch-pool flow; that collection then stays ended for the rest of the
     * view model's life.
     */
    private class FetchPoolErrorHandler(
        val vpnLogger: VpnLogger
    ) : suspend (FlowCollector<*>, Throwable) -> Unit {
        override suspend fun invoke(collector: FlowCollector<*>, error: Throwable) {
            vpnLogger.d("showLog", "fetchPoolUseCase unexpected error: $error")
        }
    }

    /**
     * Because it sits in the companion, the lock is shared by every HostViewModel instance, not
     * held per instance.
     */
    private companion object {
        // Serialises read-modify-write updates of the global config.
        val globalConfigMutex = Mutex()
    }

}
