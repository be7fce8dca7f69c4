/*
 * Renders the screen for choosing which apps are excluded: a navigation bar, a search field and a
 * scrollable list of apps, each with a toggle button. AllAppsScreen gets an ExcludeViewModel from
 * Koin and passes it to composeBaseScreen. That call supplies the current AboutStateHolder state
 * and an event handler. Back and row-button clicks become ExcludeEvent values sent to that
 * handler, so this code never changes the list itself. The search query lives only in local
 * Compose state and filters the state's exceptedApps on the device.
 */
package app.rallevel.all

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.vpnplanet.free.uikit.R
import org.koin.androidx.compose.koinViewModel
import app.apps.AppItem
import app.navigation2.composeBaseScreen
import viewstate.AboutStateHolder
import app.theme.Dimens
import app.theme.AppTypography
import app.uikit.navigation.LoadingIndicator as loadingIndicator
import app.uikit.inputcontrols.CustomButton
import app.uikit.inputcontrols.ButtonSize
import app.uikit.inputcontrols.ColorStyle
import app.uikit.testing.testTag
import app.uikit.navigation.NavigationBar
import app.uikit.navigation.NavigationIcon
import app.uikit.navigation.NavigationLabel
import app.uikit.navigation.SearchField as searchField
import app.uikit.scroll.Scrollbar
import androidx.compose.foundation.rememberScrollState as rememberScroll
import androidx.compose.foundation.verticalScroll as withScroll

@Composable
fun AllAppsScreen(
    navController: NavHostController,
    isTablet: Boolean = false,
) {
    // The view model is scoped by koinViewModel to the current owner, so recompositions reuse the
    // same instance instead of creating a new one.
    val viewModel: ExcludeViewModel = koinViewModel()
    // The lambda runs again with each new state; the event handler is wrapped in plain callbacks
    // so the inner composables do not depend on ExcludeEvent.
    navController.composeBaseScreen(viewModel) { state, eventHandler ->
        AllAppsScreenContainer(
            state = state,
            onBackClick = { onBackClick(eventHandler) },
            onAppClick = { onAppClick(eventHandler, it) },
            isTablet = isTablet,
        )
    }
}

@Composable
private fun AllAppsContent(
    state: AboutStateHolder<ExcludeState>,
    onBackClick: () -> Unit,
    onAppClick: (AppItem) -> Unit,
    isTablet: Boolean
) {
    // On tablets the content width is derived from the screen height
    val siteWidthDp = (LocalConfiguration.current.screenHeightDp / 1.5).dp
    val sizeModifiers = if (isTablet) {
        Modifier.width(siteWidthDp)
    } else {
        Modifier.fillMaxSize()
    }
    // System bar insets are applied as padding after the background, so the background colour also
    // fills the area behind the bars.
    Column(
        modifier = sizeModifiers
            .background(colorResource(R.color.w))
            .windowInsetsPadding(WindowInsets.systemBars),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        NavigationBar(
            style = NavigationLabel.WithTitleRes(
                testId = "id_all_excluded_apps_title",
                titleRes = R.string.w1,
            ),
            leadingIcon = NavigationIcon(
                testId = "id_all_excluded_apps_back",
                resource = R.drawable.k,
                color = R.color.r,
                action = onBackClick,
            ),
            backgroundColorRes = R.color.w,
        )

        Spacer(modifier = Modifier.height(Dimens.spacingMedium()))

        // The query is remembered outside the state `when`, so its text survives when the state
        // switches between loading and content.
        val searchQueryState = remember { mutableStateOf("") }
        searchField(
            modifier = Modifier
                .padding(horizontal = Dimens.paddingMedium())
                .testTag("id_all_excluded_apps_search_et")
                .border(
                    width = Dimens.borderWidth(),
                    color = colorResource(R.color.u),
                    shape = RoundedCornerShape(Dimens.cornerRadius()),
                ),
            value = searchQueryState.value,
            onValueChange = { text ->
                setSearchQuery(searchQueryState, text)
            },
        )
        // Only Content shows the list and MenuLoadedState shows a loader. Any other state leaves
        // just the bar and the search field.
        when (state) {
            is AboutStateHolder.Content -> {
                Spacer(modifier = Modifier.height(Dimens.spacingMedium()))

                // The initial value is the full list, so rows show on the first frame before the
                // effect has run. With no keys, later changes to exceptedApps reach this state
                // only through the effect below.
                val withSearchListState = remember { mutableStateOf<List<AppItem>>(state.data.exceptedApps) }
                val configList = state.data.exceptedApps
                // Filters the app list by the search query, ignoring case
                LaunchedEffect(configList, searchQueryState.value) {
                    // When the source list is empty the filtered state is not reassigned and keeps
                    // its previous contents.
                    if (configList.isNotEmpty()) {
                        withSearchListState.value = configList.filter { item ->
                            item.name.contains(searchQueryState.value, ignoreCase = true)
                        }
                    }
                }

                // No match, or an empty filtered list, shows EmptyResult in the same weighted
                // slot, so the bottom spacer stays in place.
                if (withSearchListState.value.isNotEmpty()) {
                    // The same scroll state drives both the list's verticalScroll and the
                    // Scrollbar, which keeps the thumb in step with the content.
                    val scrollAdapter = rememberScroll()
                    // weight(1f) gives the list all the height left in the Column, so long lists
                    // scroll inside the box rather than pushing the bottom spacer off screen.
                    Box(
                        modifier = Modifier.fillMaxWidth().weight(1f),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // The order of modifiers matters: clip and background come before scroll,
                        // so the rounded card stays fixed while its content scrolls. The inner
                        // padding after scroll insets the items within the scrolled content.
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = Dimens.paddingMedium())
                                .clip(RoundedCornerShape(Dimens.spacingMedium()))
                                .background(colorResource(R.color.o))
                                .withScroll(scrollAdapter)
                                .padding(Dimens.paddingMedium()),
                            verticalArrangement = Arrangement.spacedBy(Dimens.paddingMedium()),
                            horizontalAlignment = Alignment.Start,
                        ) {
                            // The index is a position in the filtered list, not in exceptedApps.
                            // The click handler uses it to look up the item in that same list.
                            withSearchListState.value.forEachIndexed { index, item ->
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.spacedBy(Dimens.paddingMedium()),
                                ) {
                                    Image(
                                        modifier = Modifier
                                            .size(Dimens.iconSize())
                                            .clip(CircleShape),
                                        bitmap = item.icon,
                                        contentDescription = null,
                                    )
                                    Text(
                                        modifier = Modifier.weight(1f),
                                        text = item.name,
                                        color = colorResource(R.color.n),
                                        style = AppTypography.semiBoldStyle24,
                                    )
                                    // The label and stroke colour come only from item.isExcluded:
                                    // green stroke when true, red stroke otherwise.
                                    CustomButton(
                                        testId = "id_settings_view_exclude_apps_exclude",
                                        text = if (item.isExcluded) stringResource(R.string.s0) else stringResource(R.string.r),
                                        colorStyle = if (item.isExcluded) ColorStyle.GreenStroke else ColorStyle.RedStroke,
                                        buttonSize = ButtonSize.SMALL,
                                        onClick = { onAppItemClick(withSearchListState, index, onAppClick) }
                                    )
                                }
                                // Dividers go only between rows: with 3 items, they follow indexes
                                // 0 and 1 but not 2.
                                if (index < withSearchListState.value.size - 1) {
                                    HorizontalDivider(
                                        modifier = Modifier.fillMaxWidth(),
                                        color = colorResource(R.color.w),
                                    )
                                }
                            }
                        }
                        // Aligned to CenterEnd of the Box, the scrollbar overlays the right edge
                        // of the card instead of taking layout width.
                        Scrollbar(
                            scrollAdapter,
                            Modifier.align(Alignment.CenterEnd),
                        )
                    }
                } else {
                    EmptyResult(modifier = Modifier.weight(1f))
                }

                Spacer(modifier = Modifier.height(Dimens.spacingMedium()))
            }

            is AboutStateHolder.MenuLoadedState -> {
                loadingIndicator()
            }

            else -> Unit
        }
    }
}

@Composable
private fun AllAppsScreenContainer(
    state: AboutStateHolder<ExcludeState>,
    onBackClick: () -> Unit,
    onAppClick: (AppItem) -> Unit,
    isTablet: Boolean,
) {
    // The full-width box centres the content, which matters on tablets, where the column has a
    // fixed width; its background fills the sides.
    Box(modifier = Modifier.background(colorResource(R.color.w)).fillMaxWidth(), contentAlignment = Alignment.Center) {
        AllAppsContent(
            state,
            onBackClick = onBackClick,
            onAppClick = onAppClick,
            isTablet = isTablet
        )
    }
}

@Composable
private fun EmptyResult(modifier: Modifier) {
    // The caller's weight modifier is kept and full width is added, so the message is centred in
    // the space left below the search field.
    Box(modifier = modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        Text(
            text = stringResource(R.string.d3),
            modifier = Modifier
                .testTag("id_all_excluded_apps_nothing_found"),
            color = colorResource(R.color.p),
            style = AppTypography.normalStyle24,
        )
    }
}

/**
 * Back does not pop navController here. It only sends ExcludeEvent.Close to the event handler.
 */
private fun onBackClick(eventHandler: (ExcludeEvent) -> Unit) {
    eventHandler.invoke(ExcludeEvent.Close)
}

/**
 * The selected item is sent unchanged inside ExcludeEvent.ClickApp.
 */
private fun onAppClick(eventHandler: (ExcludeEvent) -> Unit, item: AppItem) {
    eventHandler.invoke(ExcludeEvent.ClickApp(item))
}

/**
 * Writing the value recomposes the search field and restarts the filtering effect, since the query
 * is one of its keys.
 */
private fun setSearchQuery(searchQueryState: MutableState<String>, text: String) {
    searchQueryState.value = text
}

private fun onAppItemClick(
    withSearchListState: MutableState<List<AppItem>>,
    index: Int,
    onAppClick: (AppItem) -> Unit,
) {
    // If the list has shrunk since the row was drawn and the index is now out of range, the click
    // is ignored instead of throwing.
    val item = withSearchListState.value.getOrNull(index) ?: return
    onAppClick(item)
}
