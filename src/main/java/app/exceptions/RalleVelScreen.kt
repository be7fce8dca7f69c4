/*
 * Renders a list of apps, each with a toggle button, and gets its state and event handling from
 * ExceptionsViewModel, which Koin provides. RalleVelScreen gets the view model and passes it to
 * navController.composeBaseScreen. That call supplies a state and an event sink, and the lambda
 * maps back, add and row clicks to ExceptionsEvent values. RalleVelScreenContainer wraps
 * RalleVelContent in a centered background Box. RalleVelContent draws the navigation bar and an
 * add button, then shows a loading indicator, a scrollable list or an empty-list message,
 * depending on the state. Row clicks report a list index, so they identify an app only within the
 * order that was rendered.
 */
package app.exceptions

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import app.navigation2.composeBaseScreen
import viewstate.AboutStateHolder as DisplayableState
import app.theme.AppTypography
import app.theme.Dimens
import app.uikit.navigation.LoadingIndicator
import app.uikit.inputcontrols.ButtonSize
import app.uikit.inputcontrols.ColorStyle
import app.uikit.inputcontrols.CustomButton
import app.uikit.navigation.NavigationBar
import app.uikit.navigation.NavigationIcon
import app.uikit.navigation.NavigationLabel
import app.uikit.scroll.Scrollbar as ScrollbarComposable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import app.uikit.testing.testTag
import com.vpnplanet.free.uikit.R
import org.koin.androidx.compose.koinViewModel

/**
 * isNarrowColumn is passed unchanged down to RalleVelContent, where it chooses between a full-size
 * column and one whose width is derived from the screen height.
 */
@Composable
fun RalleVelScreen(
    navController: NavHostController,
    isNarrowColumn: Boolean = false,
) {
    // koinViewModel resolves the instance through the current ViewModelStoreOwner, so the same
    // view model is returned across recompositions rather than being recreated.
    val viewModel = koinViewModel<ExceptionsViewModel>()
    // Each callback wraps a fixed ExceptionsEvent; excludeApp forwards the clicked row index
    // inside AppClicked.
    navController.composeBaseScreen(viewModel) { state, event ->
        RalleVelScreenContainer(
            state = state,
            back = { event(ExceptionsEvent.Back) },
            add = { event(ExceptionsEvent.AllApps) },
            excludeApp = { event(ExceptionsEvent.AppClicked(it)) },
            isNarrowColumn = isNarrowColumn
        )
    }
}

/**
 * The Box fills the width and centers its child, which is what places the narrower column in the
 * middle when isNarrowColumn is true.
 */
@Composable
private fun RalleVelScreenContainer(
    state: DisplayableState<*>,
    back: () -> Unit,
    add: () -> Unit,
    excludeApp: (Int) -> Unit,
    isNarrowColumn: Boolean
) {
    Box(
        modifier = Modifier
            .background(colorResource(R.color.w))
            .fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        RalleVelContent(
            state = state,
            onBack = back,
            onAdd = add,
            onItemClick = excludeApp,
            isNarrowColumn = isNarrowColumn
        )
    }
}

@Composable
private fun RalleVelContent(
    state: DisplayableState<*>,
    onBack: () -> Unit,
    onAdd: () -> Unit,
    onItemClick: (Int) -> Unit,
    isNarrowColumn: Boolean
) {
    // screenHeightDp comes from the current Configuration, so a configuration change such as
    // rotation recomposes this function with the new height.
    val screenHeight = LocalConfiguration.current.screenHeightDp

    Column(
        modifier = (if (isNarrowColumn) {
            Modifier.width((screenHeight / 1.5).dp)
        } else {
            Modifier.fillMaxSize()
        })
            .background(colorResource(R.color.w))
            .windowInsetsPadding(WindowInsets.systemBars),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        NavigationBar(
            style =
                NavigationLabel.WithTitleRes(
                    testId = "id_excluded_apps_title",
                    titleRes = R.string.w1
                ),
            leadingIcon =
                NavigationIcon(
                    testId = "id_excluded_apps_back",
                    resource = R.drawable.k,
                    color = R.color.r,
                    action = onBack
                ),
            backgroundColorRes = R.color.w,
        )
        // The spacer and the add button are drawn in every state, including while loading.
        Spacer(modifier = Modifier.height(Dimens.medium))
        CustomButton(
            testId = "id_settings_view_exclude_add_application",
            text = stringResource(R.string.e0),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Dimens.standard),
            onClick = onAdd
        )
        // Only MenuLoadedState shows the loading indicator; every other state reaches the list
        // branch and reads state.data.
        when (state) {
            is DisplayableState.MenuLoadedState -> LoadingIndicator()
            else -> {
                Spacer(modifier = Modifier.height(Dimens.medium))
                // exceptedApps is read from state.data after it is cast to State.
                val apps = (state.data as State).exceptedApps
                if (apps.isNotEmpty()) {
                    // The scroll state is shared by the list column and the scrollbar, so both
                    // follow the same offset.
                    val verticalScrollState = rememberScrollState()
                    // weight(1f) gives this box the column's remaining height, so the list scrolls
                    // inside it and the trailing spacer stays visible below it.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // Clip and background come before verticalScroll, so the rounded card
                        // stays in place while its content scrolls. The final padding sits inside
                        // the scrolled content.
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = Dimens.standard)
                                .clip(RoundedCornerShape(Dimens.medium))
                                .background(colorResource(R.color.o))
                                .verticalScroll(verticalScrollState)
                                .padding(Dimens.standard),
                            verticalArrangement = Arrangement.spacedBy(Dimens.standard),
                            horizontalAlignment = Alignment.Start
                        ) {
                            // The index, not the app object, is what reaches onItemClick.
                            apps.forEachIndexed { index, app ->
                                Row(modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.spacedBy(Dimens.standard),
                                    verticalAlignment = Alignment.CenterVertically) {
                                    Image(
                                        bitmap = app.icon,
                                        contentDescription = null,
                                        modifier = Modifier.size(Dimens.small).clip(CircleShape),
                                    )
                                    // weight(1f) gives the name all the leftover width and pushes
                                    // the button to the end of the row.
                                    Text(
                                        text = app.name,
                                        modifier = Modifier.weight(1f),
                                        color = colorResource(R.color.n),
                                        style = AppTypography.semiBoldStyle24
                                    )
                                    // The label and style follow isExcluded: an excluded app shows
                                    // R.string.s0 with RedStroke, any other app shows R.string.r
                                    // with GreenStroke.
                                    CustomButton(
                                        testId = "id_settings_view_exclude_apps_exclude",
                                        text = stringResource(if (app.isExcluded) R.string.s0 else R.string.r),
                                        colorStyle = if (app.isExcluded) ColorStyle.RedStroke else ColorStyle.GreenStroke,
                                        buttonSize = ButtonSize.SMALL,
                                        onClick = {
                                            onItemClick(index)
                                        },
                                    )
                                }
                                // Dividers go only between rows. With three apps, lastIndex is 2,
                                // so dividers follow indexes 0 and 1.
                                if (index < apps.lastIndex) {
                                    HorizontalDivider(
                                        modifier = Modifier.fillMaxWidth(),
                                        color = colorResource(R.color.w)
                                    )
                                }
                            }
                        }
                        // The scrollbar is aligned to the end of the box and drawn over the card's
                        // right edge.
                        ScrollbarComposable(
                            state = verticalScrollState,
                            modifier = Modifier.align(Alignment.CenterEnd)
                        )
                    }
                } else {
                    // The empty branch uses the same weight(1f) box, so the space below the add
                    // button is sized the same as when the list is shown.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // This row sits at the top of the box, with an icon beside the first
                        // message.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(start = Dimens.standard, end = Dimens.standard)
                                .clip(RoundedCornerShape(Dimens.medium))
                                .background(colorResource(R.color.o))
                                .padding(Dimens.standard),
                            horizontalArrangement = Arrangement.spacedBy(Dimens.compact),
                            verticalAlignment = Alignment.Top
                        ) {
                            Icon(
                                painter = painterResource(id = R.drawable.c),
                                contentDescription = null,
                                modifier = Modifier.size(Dimens.medium),
                                tint = colorResource(R.color.r),
                            )
                            Text(
                                text = stringResource(R.string.z0),
                                modifier = Modifier.testTag("id_excluded_apps_nothing_found"),
                                color = colorResource(R.color.p),
                                style = AppTypography.normalStyle22
                            )
                        }
                        // This second message is aligned to the center of the weighted box,
                        // independent of the top row.
                        Text(
                            text = stringResource(R.string.A0),
                            modifier = Modifier
                                .testTag("id_excluded_apps_nothing_found")
                                .align(Alignment.Center),
                            color = colorResource(R.color.p),
                            style = AppTypography.normalStyle22
                        )
                    }
                }
                // This trailing spacer is added only outside the loading state.
                Spacer(modifier = Modifier.height(Dimens.medium))
            }
        }
    }
}
