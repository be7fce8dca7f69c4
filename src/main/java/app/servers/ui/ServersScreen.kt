/*
 * Composes the servers screen. ServersScreen gets a ServersViewModel from Koin, passing the shared
 * view model as its parameter, and renders the state through composeBaseScreen. ServersContent
 * lays out the navigation bar, the search field, an optional unlock button, and either a loading
 * indicator or the list. Two sheets driven by state flags sit over that layout. Every user action
 * goes back as a ServersEvent, and the only local state is one remembered row-visibility flag.
 */
package app.servers.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import app.navigation2.composeBaseScreen
import app.theme.Dimens
import app.uikit.inputcontrols.CustomButton
import app.uikit.navigation.LoadingIndicator
import app.uikit.navigation.NavigationBar
import app.uikit.navigation.NavigationIcon
import app.uikit.navigation.NavigationLabel
import app.uikit.navigation.SearchField
import app.util.Lists
import app.welvalin.MessageBoxButton
import app.welvalin.MessageBoxSheet
import app.welvalin.WelvaLinSheet
import com.vpnplanet.free.uikit.R
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf
import viewmodel2.SharedViewModel
import viewstate.AboutStateHolder

/**
 * The server list: search, the category sections, every server with its favourite mark, the
 * premium-benefits sheet for a locked server and the extra-time sheet offered on continuing free.
 */
@Composable
fun ServersScreen(
    navController: NavHostController,
    sharedViewModel: SharedViewModel,
    isNarrowColumn: Boolean = false,
) {
    // parametersOf hands the shared view model to the ServersViewModel constructor through Koin.
    val viewModel = koinViewModel<ServersViewModel>(parameters = { parametersOf(sharedViewModel) })
    // Loading is read from the holder type, yet state.data is still passed, so the bar, search
    // field and banner stay on screen while loading.
    navController.composeBaseScreen(viewModel) { state, event ->
        ServersContent(state.data, state is AboutStateHolder.Loading, event, isNarrowColumn)
    }
}

@Composable
private fun ServersContent(state: State, isLoading: Boolean, onEvent: (ServersEvent) -> Unit, isNarrowColumn: Boolean) {
    // In narrow-column mode the width is the screen height divided by 1.5, e.g. 900 dp tall gives
    // a 600 dp column; otherwise the column fills the screen.
    val screenHeight = LocalConfiguration.current.screenHeightDp
    Column(
        modifier = (if (isNarrowColumn) Modifier.width((screenHeight / 1.5).dp) else Modifier.fillMaxSize())
            .background(colorResource(R.color.server_list_background))
            .windowInsetsPadding(WindowInsets.systemBars),
        horizontalAlignment = Alignment.Start,
    ) {
        NavigationBar(
            style = NavigationLabel.WithTitleRes(testId = "id_servers_title", titleRes = R.string.servers_title),
            leadingIcon = NavigationIcon(
                testId = "id_servers_back",
                resource = R.drawable.k,
                color = R.color.r,
                action = { onEvent(ServersEvent.Back) },
            ),
            trailingIcons = Lists.of(
                NavigationIcon(testId = "id_servers_help", resource = R.drawable.z, color = R.color.r, action = { onEvent(ServersEvent.HelpClick) }),
                NavigationIcon(testId = "id_servers_account", resource = R.drawable.M, color = R.color.r, action = { onEvent(ServersEvent.AccountClick) }),
            ),
        )
        // The field shows state.query and only reports edits as UpdateQuery, so the visible text
        // changes once the view model stores the new query.
        SearchField(
            modifier = Modifier.fillMaxWidth().padding(horizontal = Dimens.screenPadding),
            value = state.query,
            onValueChange = { onEvent(ServersEvent.UpdateQuery(it)) },
        )
        // This button sends the same event as tapping a locked section, so both take the same
        // upgrade path.
        if (state.showUpgradeBanner) {
            CustomButton(
                testId = "id_servers_unlock_all",
                text = stringResource(R.string.servers_unlock_all),
                modifier = Modifier.fillMaxWidth().padding(Dimens.screenPadding),
                onClick = { onEvent(ServersEvent.UnlockAllServersClick) },
            )
        }
        // weight(1f) gives the indicator, or the list, whatever height is left below the bar,
        // search field and banner.
        if (isLoading) {
            LoadingIndicator(Modifier.weight(1f))
        } else {
            ServerList(state, onEvent)
        }
    }
    // It is drawn after the Column so it overlays the list. Its visibility follows
    // premiumBenefitsSheetVisibility alone, and both buttons report the choice as events.
    MessageBoxSheet(
        show = state.premiumBenefitsSheetVisibility,
        title = stringResource(R.string.servers_premium_benefits_title),
        description = stringResource(R.string.servers_premium_benefits_description),
        firstButton = MessageBoxButton(
            testId = "id_servers_get_premium",
            titleRes = R.string.C1,
            autoClose = false,
            action = { onEvent(ServersEvent.OnPremiumBenefitsSheetSelectPlanClick) },
        ),
        secondButton = MessageBoxButton(
            testId = "id_servers_continue_free",
            titleRes = R.string.u,
            autoClose = false,
            action = { onEvent(ServersEvent.OnPremiumBenefitsFreeClick) },
        ),
        onClose = { onEvent(ServersEvent.OnPremiumBenefitsSheetClose) },
        horizontalButtons = false,
    )
    // Shown while welvaLinVisibility is set; proceed, skip and close each map to their own
    // extra-time event.
    WelvaLinSheet(
        shouldShow = state.welvaLinVisibility,
        onProceed = { onEvent(ServersEvent.OnExtraTimeProceed) },
        onSkip = { onEvent(ServersEvent.OnExtraTimeSkip) },
        onClose = { onEvent(ServersEvent.OnExtraTimeClose) },
    )
}

/**
 * The sections first, then every server. A tap on a section's header (no server) leads to the
 * upgrade, as the section is open to premium accounts only.
 */
@Composable
private fun ColumnScope.ServerList(state: State, onEvent: (ServersEvent) -> Unit) {
    // The ColumnScope receiver is kept here because inside the LazyColumn builder `this` means the
    // lazy list scope instead.
    val columnScope = this
    // One flag is shared by every server row; remember keeps it across recompositions but not
    // after the screen leaves composition.
    val rowsVisible = remember { mutableStateOf(true) }
    // Both handlers are built once per composition and shared by all rows, turning a tap into the
    // matching event.
    val onServerClick: (ServerItem) -> Unit = { onEvent(ServersEvent.OnServerClick(it)) }
    val onFavouriteClick: (Int) -> Unit = { onEvent(ServersEvent.OnFavouriteClick(it)) }
    // weight(1f) limits the list to the remaining height of the column, and the list scrolls
    // within it.
    LazyColumn(modifier = Modifier.weight(1f).padding(horizontal = Dimens.screenPadding)) {
        // One item per category. ServerItemBlock gets the whole list and returns a composable that
        // is called at once with the item scope and index. Selection follows hasPremium, and
        // onBlocked sends the unlock event.
        items(state.uiCategories.size, contentType = ItemTypeProvider(state.uiCategories)) { index ->
            ServerItemBlock(
                categories = state.uiCategories,
                selectable = state.hasPremium,
                onBlocked = { onEvent(ServersEvent.UnlockAllServersClick) },
                onFavouriteClick = onFavouriteClick,
                expanded = false,
                lastList = state.uiCategories,
                onServerSelected = onServerClick,
            )(this, index)
        }
        // Rows are keyed by server id so they keep their state when the filtered list changes;
        // LazyColumn throws if two servers share an id.
        items(state.uiServers.size, key = { state.uiServers[it].id }, contentType = ItemTypeProvider2(state.uiServers)) { index ->
            ServerVisibleItemBlock(
                items = state.uiServers,
                columnScope = columnScope,
                visibleState = rowsVisible,
                servers = state.uiServers,
                showFavourite = true,
                onFavouriteClick = onFavouriteClick,
                selected = false,
                onRowClick = onServerClick,
            )(this, index)
        }
        // One fixed item is appended after all servers.
        item(content = ServersScreenSingletons.composableLambda)
    }
}
