/*
 * Draws a collapsible server category: a header row with the category icon, title and arrow, and
 * below it an animated list of the pack's servers. A tap on the header depends on isPremium:
 * premium users flip a locally remembered expansion flag, and everyone else has onClick called
 * with null. Server rows pass their clicks through ServerRowAction wrapping onClick, and the
 * favourite star passes its clicks through ServerSelectAction wrapping onFavouriteClick. In both
 * cases the tapped server is paired with the handler. Expansion state lives only inside this
 * composable, so it starts collapsed each time the section enters composition.
 */
package app.servers.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow

import app.common.EventHandler
import app.servers.ui.ServerCategoryPack
import app.servers.ui.ServerRowAction
import app.servers.ui.ServerSelectAction
import app.theme.AppTypography
import app.theme.Dimens
import app.welvalin.PremiumBenefitsBadge
import app.uikit.inputcontrols.CustomServers as CustomServerItem
import app.uikit.inputcontrols.ServerEndIconState
import app.uikit.inputcontrols.TestIdPack
import app.uikit.testing.testTag as testId

import com.vpnplanet.free.uikit.R

/**
 * The caller owns the selection, premium and favourite state and passes them in; the only state
 * this composable keeps itself is whether the list is open.
 */
@Composable
fun CategorySection(
    modifier: Modifier = Modifier,
    serverCategoryPack: ServerCategoryPack,
    isPremium: Boolean = false,
    onClick: EventHandler,
    onFavouriteClick: EventHandler,
    isSelected: Boolean,
) {
    // Only the premium branch of the header click writes this flag, so while isPremium is false a
    // tap never opens the list. The value survives recomposition but is lost when the section
    // leaves composition.
    var isExpanded by remember { mutableStateOf(false) }
    // The arrow sits at 90 degrees when collapsed and at -90 degrees when expanded. Each toggle
    // animates it through a 180 degree turn, so it flips direction instead of jumping.
    val arrowRotation = animateFloatAsState(
        targetValue = if (isExpanded) {
            -90f
        } else {
            90f
        },
        label = "",
    )

    // Animating the size of the outer column lets the surrounding layout follow the height change
    // smoothly as the server list appears or disappears.
    Column(
        modifier = modifier.animateContentSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable {
                    // Premium users expand the list in place; others get the click forwarded without a server.
                    if (isPremium) {
                        isExpanded = !isExpanded
                    } else {
                        onClick.invoke(null)
                    }
                }
                .padding(horizontal = Dimens.paddingHorizontal(), vertical = Dimens.paddingVertical())
                .animateContentSize()
                .testId("id_hotspot_view_categories_section"),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The category image is tinted with the primary text color, so the drawable's own
            // colors are replaced.
            Icon(
                modifier = Modifier
                    .size(Dimens.iconSize())
                    .testId("id_hotspot_view_categories_img"),
                painter = painterResource(serverCategoryPack.image),
                contentDescription = null,
                tint = colorResource(R.color.text_primary)
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.itemSpacing()),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    modifier = Modifier
                        .testId("id_hotspot_view_categories_title")
                        .padding(start = Dimens.titleStartPadding()),
                    text = stringResource(serverCategoryPack.title),
                    color = colorResource(R.color.text_primary),
                    overflow = TextOverflow.Ellipsis,
                    style = AppTypography.itemText(),
                )
                // The premium badge is shown only to users who are not premium, the same users
                // whose header taps go to onClick instead of expanding the list.
                if (!isPremium) {
                    Spacer(Modifier.width(Dimens.badgeSpacing()))
                    PremiumBenefitsBadge(text = stringResource(R.string.badge_label))
                }
            }
            // This weighted spacer takes up all leftover width, pushing the arrow to the trailing
            // edge whatever the title's length.
            Spacer(Modifier.weight(1f))
            Icon(
                modifier = Modifier.rotate(arrowRotation.value),
                painter = painterResource(R.drawable.ic_arrow),
                contentDescription = null,
                tint = colorResource(R.color.icon_tint)
            )

        }

        // Opening and closing are timed differently: the list expands from the top over 400 ms
        // while fading in from 0.3 alpha, and collapses toward the top in 100 ms while fading
        // fully out.
        AnimatedVisibility(
            isExpanded,
            enter = expandVertically(
                animationSpec = tween(400),
                expandFrom = Alignment.Top
            ) + fadeIn(
                initialAlpha = 0.3f,
                animationSpec = tween(400)
            ),
            exit = shrinkVertically(
                animationSpec = tween(100),
                shrinkTowards = Alignment.Top
            ) + fadeOut(
                animationSpec = tween(100),
                targetAlpha = 0f
            )
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .animateContentSize(animationSpec = tween(200)),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // A divider is drawn only before the first server, to separate the header from the
                // list, and never between rows. An empty server list draws nothing, not even the
                // divider.
                serverCategoryPack.servers.forEachIndexed { index, serverListItem ->
                    if (index == 0) {
                        HorizontalDivider(modifier = Modifier.fillMaxWidth(), color = colorResource(R.color.divider))
                    }
                    // Every row gets the same section-wide isSelected value as its checked state,
                    // and its click handler carries that row's server.
                    CustomServerItem(
                        modifier = Modifier.fillMaxWidth(),
                        testIds = TestIdPack(
                            flagId = "id_hotspot_view_categories_server_flag",
                            titleId = "id_hotspot_view_categories_server_title",
                        ),
                        serverIcon = if (isPremium.not()) {
                            // A null end icon means the row shows no favourite star, and so offers
                            // no way to change favourites.
                            null
                        } else {
                            // The star turns the favourite_active color when the server is a
                            // favourite and the divider color otherwise. Tapping it sends that
                            // server to onFavouriteClick.
                            ServerEndIconState(
                                testId = "id_hotspot_view_categories_server_favourite",
                                resource = R.drawable.ic_star,
                                colorRes = if (serverListItem.isFavourite) {
                                    R.color.favourite_active
                                } else {
                                    R.color.divider
                                },
                                onClick = ServerSelectAction(onFavouriteClick, serverListItem)
                            )

                        },
                        text = serverListItem.text,
                        flagImageRes = serverListItem.loadRes,
                        flagResName = serverListItem.flagResName,
                        onClick = ServerRowAction(onClick, serverListItem),
                        isChecked = isSelected,
                        style = AppTypography.itemText()
                    )
                }

            }
        }
    }
}
