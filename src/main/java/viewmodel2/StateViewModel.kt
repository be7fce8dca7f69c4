/*
 * Keeps one AboutStateHolder in a MutableStateFlow, and the holder's variant (Loading,
 * MenuLoadedState, Content or Error) carries the screen's user content. Each updater, including
 * updateState and updateStateVariant, goes through a compare-and-set retry loop, so concurrent
 * updates from different coroutines are not lost. Navigation commands pass through a channel that
 * delivers each one once. Coroutines started through launchOnDispatcher report failures to
 * onError, which turns them into the Error variant. Helper methods rewrite fingerprint and IPv4
 * address fields inside connection links and choose the VPN protocol for a country.
 */
package viewmodel2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brivofen.viewmodel.NavigationCommand
import geo.CountryTimeZones
import viewstate.AboutStateHolder
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import model2.VpnConfig
import model2.VpnProtocol
import payment.PurchaseError
import snackbar.SnackErrorType

/**
 * Holds screen state as an AboutStateHolder variant plus user content. Subclasses implement
 * handleEvent or onEvent.
 */
abstract class StateViewModel<UiState, Event>(initialState: AboutStateHolder<UiState>) : ViewModel() {

    /**
     * The state as the base screen reads it; the same flow as [uiState].
     */
    val state: StateFlow<AboutStateHolder<UiState>> get() = uiState

    /**
     * All updaters replace this value only through compareAndSet in updateState or
     * updateStateVariant.
     */
    private val _state = MutableStateFlow(initialState)

    /**
     * Поток состояния.
     */
    val uiState: StateFlow<AboutStateHolder<UiState>> = _state.asStateFlow()

    /**
     * Ссылка на обработчик событий экрана.
     */
    val eventHandler: (Event) -> Unit = ::handleEvent

    /**
     * Канал одноразовых событий навигации.
     */
    private val _navigationChannel = Channel<NavigationCommand>()

    /**
     * Поток событий навигации.
     * Каждое событие доставляется ровно один раз.
     */
    val navigationEvents: Flow<NavigationCommand> = _navigationChannel.receiveAsFlow()

    val events: Flow<NavigationCommand> get() = navigationEvents

    val stateChanges: Flow<AboutStateHolder<UiState>> get() = uiState

    /**
     * Catches uncaught exceptions from coroutines launched with launchOnDispatcher and passes them
     * to onError, so a failing job shows an error state and does not crash.
     */
    private val handler = CoroutineExceptionHandler { _, throwable ->
        onError(throwable)
    }

    protected open fun onError(exception: Throwable) {
        // Keeps the current user content so the screen can still render it alongside the error.
        updateState { AboutStateHolder.Error(exception, it.user) }
    }

    protected fun launchOnDispatcher(
        dispatcher: CoroutineDispatcher,
        block: suspend CoroutineScope.() -> Unit
    ) = viewModelScope.launch(dispatcher + handler, block = block)

    /**
     * updateFunc may run several times if another thread changes the state between the read and
     * compareAndSet, so it must only compute a new holder and cause no side effects.
     */
    fun updateState(updateFunc: (AboutStateHolder<UiState>) -> AboutStateHolder<UiState>) {
        var currentState: AboutStateHolder<UiState>
        var newState: AboutStateHolder<UiState>
        do {
            currentState = _state.value
            newState = updateFunc(currentState)
        } while (!_state.compareAndSet(currentState, newState))
    }

    fun updateStateVariant(updateFunc: (UiState) -> UiState) {
        var currentState: AboutStateHolder<UiState>
        var newStateHolder: AboutStateHolder<UiState>
        do {
            currentState = _state.value
            val currentContent = when (currentState) {
                is AboutStateHolder.Loading -> currentState.user
                is AboutStateHolder.MenuLoadedState -> currentState.user
                is AboutStateHolder.Content -> currentState.user
                is AboutStateHolder.Error -> currentState.user
            }
            val newContent = updateFunc(currentContent)

            // Rebuilds the same variant around the new content, and Error keeps its throwable and
            // severity, so a Loading state stays Loading while its content changes.
            newStateHolder = when (currentState) {
                is AboutStateHolder.Loading -> AboutStateHolder.Loading(newContent)
                is AboutStateHolder.MenuLoadedState -> AboutStateHolder.MenuLoadedState(newContent)
                is AboutStateHolder.Content -> AboutStateHolder.Content(newContent)
                is AboutStateHolder.Error -> AboutStateHolder.Error(
                    currentState.throwable,
                    newContent,
                    currentState.severity
                )
            }
        } while (!_state.compareAndSet(currentState, newStateHolder))
    }

    /**
     * Unlike updateStateVariant, this always switches to Content, which drops any Error or Loading
     * state.
     */
    fun updateContent(updateFunc: (UiState) -> UiState) {
        updateState {
            AboutStateHolder.Content(updateFunc(it.user))
        }
    }

    fun clearError() {
        // Switches to MenuLoadedState from any variant, not only from Error.
        updateState {
            AboutStateHolder.MenuLoadedState(it.user)
        }
    }

    fun setError(throwable: Throwable) {
        updateState {
            // Unlike postError, this sets the severity explicitly to SnackErrorType.INFO.
            AboutStateHolder.Error(
                throwable = throwable,
                user = it.user,
                severity = SnackErrorType.INFO,
            )
        }
    }

    /**
     * Screens call this; a subclass overrides it or [onEvent].
     */
    open fun handleEvent(event: Event) = onEvent(event)

    open fun onEvent(event: Event) {}

    /** Receiver forms of [updateStateVariant] and [updateContent]. */
    fun updateUi(updateFunc: UiState.() -> UiState) = updateStateVariant { it.updateFunc() }

    fun showContent(updateFunc: UiState.() -> UiState) = updateContent { it.updateFunc() }

    fun setContent(updateFunc: (UiState) -> UiState) = updateContent(updateFunc)

    fun showLoading() = updateState { AboutStateHolder.Loading(it.user) }

    fun hideLoading(updateFunc: (UiState) -> UiState) = updateContent(updateFunc)

    protected fun launch(
        dispatcher: CoroutineDispatcher,
        block: suspend CoroutineScope.() -> Unit
    ) = launchOnDispatcher(dispatcher, block)

    fun navigate(command: NavigationCommand) {
        // Channel() has no buffer, so send suspends until a collector receives; launching the send
        // keeps navigate from blocking and lets a command wait until the screen collects
        // navigationEvents.
        launchOnDispatcher(Dispatchers.IO) {
            _navigationChannel.send(command)
        }
    }

    fun postCommand(command: NavigationCommand) = navigate(command)

    fun sendCommand(command: NavigationCommand) = navigate(command)

    fun postError(throwable: Throwable) {
        updateState {
            // The severity is left to the Error constructor's default.
            AboutStateHolder.Error(
                throwable = throwable,
                user = it.user,
            )
        }
    }

    /** A purchase status: shown like [postError] when there is one. */
    fun postError(status: PurchaseError?) = handleError(status)

    /**
     * A failure a flow caught; shown like [postError]. A view model may map errors to its own texts.
     */
    open fun handleError(throwable: Throwable?) {
        // A null means there is no failure and leaves the state unchanged.
        if (throwable != null) postError(throwable)
    }

    fun nextFingerprint(current: String?, fingerPrints: List<String>): String {
        // A null or empty current starts from the first fingerprint, and the list must not be
        // empty, because both first() and the modulo fail on an empty list.
        return if (current.isNullOrEmpty()) {
            fingerPrints.first()
        } else {
            // An unknown current gives index -1, so nextIdx is 0: with ["a","b","c"], "c" wraps to
            // "a" and "x" gives "a".
            val idx = fingerPrints.indexOf(current)
            val nextIdx = (idx + 1) % fingerPrints.size
            fingerPrints[nextIdx]
        }
    }

    fun hasAtSign(link: String?): Boolean =
        if (link.isNullOrEmpty()) false else link.contains("@")

    fun replaceFingerprint(link: String?, newFingerprint: String): String? {
        if (link == null) return null

        // The JSON form is tried first, and every "fingerprint": "..." pair is rewritten to the
        // compact form "fingerprint":"new" with its whitespace dropped.
        if (link.contains("\"fingerprint\"")) {
            val fpJsonRegex = Regex(pattern = "\"fingerprint\"\\s*:\\s*\"[^\"]*\"")
            return link.replace(fpJsonRegex) {
                """"fingerprint":"$newFingerprint""""
            }
        }

        if (link.contains("fp=")) {
            // Group 1 keeps the "?fp=" or "&fp=" prefix while the value up to the next & is
            // replaced, so "?fp=chrome&x=1" with "ios" gives "?fp=ios&x=1"; an fp= with no ? or &
            // before it is left unchanged.
            val fpParamRegex = Regex("([?&]fp=)[^&]+")
            return link.replace(fpParamRegex) {
                it.groupValues[1] + newFingerprint
            }
        }

        return link
    }

    /**
     * Меняет местами второй и третий октеты IPv4-адреса
     * в JSON-поле "address" или в ссылке после "@".
     */
    fun swapAddressOctets(link: String?): String? {
        if (link == null) return null

        // Once "\"address\"" appears, only the JSON form is tried, even if the link also contains
        // an @ address.
        if (link.contains("\"address\"")) {
            val addressJsonRegex =
                Regex("\"address\"\\s*:\\s*\"(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\"")
            return link.replace(addressJsonRegex) { m ->
                val (first, second, third, fourth) = m.destructured
                "\"address\":\"$first.$third.$second.$fourth\""
            }
        }

        if (link.contains("@")) {
            val addressLinkRegex = Regex("@(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})(:\\d+)")
            return link.replace(addressLinkRegex) { m ->
                val (first, second, third, fourth, port) = m.destructured
                "@$first.$third.$second.$fourth$port"
            }
        }

        return link
    }

    fun resolveVpnMode(
        country: CountryTimeZones?,
        vpnConfig: VpnConfig,
        isProtected: Boolean,
        countryCode: String?
    ): VpnProtocol = when (country) {
        // Country AE always gets OPEN_VPN_UDP, and every other value, null included, is decided by
        // vpnConfig.protocolFor.
        CountryTimeZones.AE -> VpnProtocol.OPEN_VPN_UDP
        else -> vpnConfig.protocolFor(isProtected, countryCode)
    }
}
