/*
 * Renders a paywall screen. A scrollable list shows benefits, subscription offers and subscription
 * terms, and a purchase button and a dismiss button sit over the bottom of that list. The whole
 * block is capped at 90% of the screen height. NoAdsContent keeps the selected plan index in a
 * remembered MutableIntState and hands it to addContentItem, where each plan card writes its own
 * index on click. The purchase button later reads that index to pick which offer id goes to
 * onButtonClick. The flavor build type decides which card component and discount formula are used,
 * and whether the extra notice row appears.
 */
package app.noads.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.welvalin.NoAdsListContent
import app.welvalin.PremiumBenefitItem
import app.welvalin.PremiumBenefitsBadge
import app.welvalin.SubscriptionGooglePlayItem
import app.welvalin.SubscriptionPlateComponent
import app.drawer.DrawerMenuLabels
import app.uikit.testing.testTag as withTestTag
import app.theme.AppTypography
import app.theme.Dimens
import app.uikit.inputcontrols.ButtonSize
import app.uikit.inputcontrols.ColorStyle
import app.uikit.inputcontrols.CustomButton
import com.brivofen.globalconfig.build.FlavorBuildType
import com.vpnplanet.free.uikit.R
import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.launch

/**
 * Stateless apart from the selected plan index: offers, flavor and callbacks all come from the
 * caller. isEnabled is passed through to make plan cards clickable and to set the expanded state
 * of every benefit row.
 */
@Composable
fun NoAdsContent(
    offers: ImmutableList<SubscriptionDataUiEntity>,
    flavorBuildType: FlavorBuildType,
    onButtonClick: (String, String) -> Unit,
    onClose: () -> Unit,
    isEnabled: Boolean,
    onPrivacyPolicyClick: () -> Unit,
    onTermsOfUseClick: () -> Unit
) {
    // Scope tied to this composition; it is used only to launch the purchase callback from the
    // button's click handler.
    val coroutineScope = rememberCoroutineScope()
    val lazyListState = rememberLazyListState()
    // Starts at 0, so the first offer is preselected. Plain remember keeps the value across
    // recompositions but not across activity recreation.
    val selectedPlan = remember { mutableIntStateOf(0) }
    val configuration = LocalConfiguration.current
    // Height in dp from the current configuration. For example, 800 gives a maximum column height
    // of 720dp below.
    val screenHeight = configuration.screenHeightDp

    Column(
        modifier = Modifier
            .background(colorResource(R.color.n))
            .heightIn(max = (screenHeight * 0.9f).dp)
            .fillMaxWidth()
            .padding(
                start = Dimens.standardSpacing(),
                end = Dimens.standardSpacing(),
                bottom = Dimens.standardSpacing()
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // weight with fill = false lets the Box take the space left under the height cap without
        // being forced to fill it, so a short list keeps the sheet short.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f, false),
            contentAlignment = Alignment.TopStart,
        ) {
            // The buttons column below is drawn in the same Box over the list's bottom edge; this
            // bottom padding leaves room there.
            LazyColumn(
                modifier = Modifier
                    .padding(bottom = Dimens.bottomSpacing()),
                state = lazyListState,
            ) {
                // All scrolling content is emitted by addContentItem, which shares selectedPlan so
                // the cards and the purchase button see the same index.
                addContentItem(
                    offers,
                    flavorBuildType,
                    isEnabled,
                    onPrivacyPolicyClick,
                    onTermsOfUseClick,
                    selectedPlan
                )
            }
            // Declared after the LazyColumn, so it draws on top of it, anchored to the bottom of
            // the Box.
            Column(
                modifier = Modifier.align(Alignment.BottomCenter),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Resolved here during composition, because stringResource cannot be called inside
                // the onClick lambda.
                val gtmEventName = stringResource(R.string.T1)

                CustomButton(
                    testId = "id_premium_features_view_button_get_premium",
                    buttonSize = ButtonSize.LARGE,
                    text = stringResource(R.string.x),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = Dimens.standardSpacing()),
                    onClick = {
                        coroutineScope.launch {
                            // The button is enabled only when offers is non-empty, and
                            // selectedPlan is only ever set to an index produced by iterating
                            // offers, so this lookup targets an existing offer.
                            onButtonClick(
                                offers[selectedPlan.intValue].id, gtmEventName
                            )
                        }
                    },
                    enabled = offers.isNotEmpty(),
                    colorStyle = ColorStyle.Green,
                )

                // Dismiss action; it calls onClose directly, with no selection or coroutine
                // involved.
                CustomButton(
                    testId = "id_premium_features_view_button_free",
                    text = stringResource(R.string.u),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = Dimens.spacingMedium()),
                    onClick = onClose,
                    colorStyle = ColorStyle.Text,
                    textColorOverride = R.color.o
                )
            }
        }
    }
}

/**
 * Adds a single lazy item holding the whole content block, so everything in it composes together
 * rather than item by item as it scrolls into view.
 */
private fun LazyListScope.addContentItem(
    offers: ImmutableList<SubscriptionDataUiEntity>, flavorBuildType: FlavorBuildType,
    isEnabled: Boolean,
    onPrivacyPolicyClick: () -> Unit, onTermsOfUseClick: () -> Unit, selectedPlan: MutableIntState
) {
    item {
        // The spacer and badge sit at the top of the item. The LazyColumn has no top padding, so
        // this spacer provides the gap.
        Spacer(modifier = Modifier.height(Dimens.spacingLarge()))
        PremiumBenefitsBadge(text = stringResource(R.string.H))

        Text(
            text = stringResource(R.string.B),
            modifier = Modifier
                .padding(top = Dimens.spacingLarge())
                .withTestTag("id_premium_features_view_tv_title"),
            color = colorResource(R.color.o),
            style = AppTypography.boldStyle32,
        )

        // The offers block is skipped entirely on empty input. That also keeps offers.last() in
        // the reference lookup from running on an empty list.
        NoAdsListContent()
        if (offers.isNotEmpty()) {
            // the third offer is the reference price for the discount, or the last one when there are fewer
            val referenceOffer = offers.getOrElse(2) { offers.last() }

            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // forEachIndexed gives each card its position, which is both the value written to
                // selectedPlan and the value compared to decide if the card is shown as selected.
                offers.forEachIndexed { index, plan ->
                    if (index > 0) {
                        // A spacer goes only before the second and later cards, so gaps appear
                        // strictly between cards.
                        Spacer(modifier = Modifier.height(Dimens.spacingTiny()))
                    }
                    // Google Play flavor: uses SubscriptionGooglePlayItem and a different discount
                    // formula from the other flavors.
                    if (flavorBuildType == FlavorBuildType.PLAY_MARKET) {
                        // Any titleType not listed falls back to the generic A3 title.
                        val planName = when (plan.titleType) {
                            "1_year" -> stringResource(R.string.R3)
                            "1_week" -> stringResource(R.string.T3)
                            "1_month" -> stringResource(R.string.S3)
                            else -> stringResource(R.string.A3)
                        }
                        // Only the yearly plan gets hasDiscount, so the discount badge is shown
                        // for that card alone.
                        val isBestValue = plan.titleType == "1_year"
                        // Weekly plans get the C3 period label; every other period gets B3.
                        val periodText = if (plan.titleType == "1_week") {
                            stringResource(R.string.C3)
                        } else {
                            stringResource(R.string.B3)
                        }
                        // profitPrice is divided by 4 before comparing with the reference price.
                        // For example, profitPrice 8.0 and reference price 4.0 give 2.0 / 4.0 =
                        // 0.5, so 100 - 50 = 50. toInt below truncates toward zero, so 33.7 shows
                        // as 33.
                        val differencePercentage =
                            100.0 - plan.profitPrice / 4 / referenceOffer.price * 100.0

                        // useForcedState makes the card's selected look follow forcedState, which
                        // is true only for the card whose index equals selectedPlan.
                        SubscriptionGooglePlayItem(
                            titleType = plan.titleType,
                            price = plan.price,
                            monthlyPrice = plan.profitPrice,
                            currency = plan.currency,
                            useForcedState = true,
                            forcedState = index == selectedPlan.intValue,
                            discountPercent = differencePercentage.toInt(),
                            onClick = {
                                selectedPlan.intValue = index
                            },
                            isClickable = isEnabled,
                            title = planName,
                            hasDiscount = isBestValue,
                            periodText = periodText,
                            priceColor = R.color.o,
                            borderColor = R.color.o,
                            monthlyTextColor = R.color.q,
                            monthlyBackgroundColor = R.color.n,
                            buttonColor = R.color.q
                        )
                    } else {
                        // Other flavors: the title is lowercased after lookup, and unknown
                        // titleType values fall back to A3 as in the Play branch.
                        val planName = when (plan.titleType) {
                            "6_months" -> stringResource(R.string.D3)
                            "1_year" -> stringResource(R.string.E3)
                            "3_plus_1_years" -> stringResource(R.string.F3)
                            else -> stringResource(R.string.A3)
                        }.lowercase()
                        // Three multi-month or multi-year types get showDiscount. Any other
                        // titleType shows no discount even though a percentage is still computed.
                        val isBestValue = listOf("3_plus_1_years", "1_year", "6_months")
                            .any { it == plan.titleType }

                        // Unlike the Play branch, there is no division by 4. For example,
                        // profitPrice 7.5 and reference price 10.0 give 0.75, so the discount is
                        // 25.
                        val differencePercentage =
                            100.0 - plan.profitPrice / referenceOffer.price * 100.0

                        // Selection state is passed as a plain Boolean here, unlike the
                        // forced-state pair used for the Play card.
                        SubscriptionPlateComponent(
                            titleType = plan.titleType,
                            price = plan.price,
                            monthlyPrice = plan.profitPrice,
                            currency = plan.currency,
                            selected = index == selectedPlan.intValue,
                            discount = differencePercentage.toInt(),
                            isClickable = isEnabled,
                            highlightTerm = flavorBuildType != FlavorBuildType.FREE_APK,
                            onClick = {
                                selectedPlan.intValue = index
                            },
                            title = planName,
                            showDiscount = isBestValue,
                            textColor = R.color.o,
                            borderColor = R.color.w,
                            priceColor = R.color.q,
                            monthlyColor = R.color.n,
                            backgroundColor = R.color.q,
                        )
                    }
                }
            }
        }

        // The gap below the cards is emitted even when no offers are shown.
        Spacer(modifier = Modifier.height(Dimens.spacingSmall()))

        // The rounded notice row is left out for the FREE_APK flavor, which is also the flavor
        // that gets highlightTerm = false on the cards.
        if (flavorBuildType != FlavorBuildType.FREE_APK) {
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(Dimens.spacingMedium()))
                    .background(colorResource(R.color.q))
                    .padding(
                        horizontal = Dimens.standardSpacing(),
                        vertical = Dimens.rowPaddingVertical()
                    ),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // contentDescription is null because the icon sits beside a text that carries the
                // meaning, so accessibility services skip it.
                Icon(
                    painter = painterResource(R.drawable.s),
                    contentDescription = null,
                    modifier = Modifier.size(Dimens.iconSize()),
                    tint = colorResource(R.color.o)
                )
                Text(
                    text = stringResource(R.string.N3),
                    modifier = Modifier.padding(start = Dimens.spacingLarge()),
                    color = colorResource(R.color.o),
                    style = AppTypography.normalStyle22,
                )
            }
            Spacer(modifier = Modifier.height(Dimens.spacingSmall()))
        }


        // Header row of the benefit table. It has an empty description and free/premium column
        // labels, and its testId is the bare prefix without an index.
        PremiumBenefitItem(
            textDescription = "",
            textFree = stringResource(R.string.v),
            textPremium = stringResource(R.string.G),
            testId = "id_premium_features_view_tv_feature_",
            isExpanded = isEnabled,
            textColor = R.color.o
        )

        // Separates the header from the first benefit row.
        HorizontalDivider(
            modifier = Modifier.fillMaxWidth(),
            color = colorResource(R.color.p)
        )

        // Each entry of DrawerMenuLabels.items becomes one row. The index check adds a divider
        // before every row but the first, since the header divider already covers that spot.
        DrawerMenuLabels.items.forEachIndexed { index, benefit ->
            if (index != 0) {
                HorizontalDivider(
                    modifier = Modifier.fillMaxWidth(),
                    color = colorResource(R.color.p)
                )
            }

            // Any null resource id becomes an empty string rather than skipping the row. The
            // testId is suffixed with the row index, for example feature_0, feature_1.
            PremiumBenefitItem(
                textDescription = benefit.primaryRes?.let { stringResource(it) } ?: "",
                textFree = benefit.secondaryRes?.let { stringResource(it) } ?: "",
                textPremium = benefit.tertiaryRes?.let { stringResource(it) } ?: "",
                testId = "id_premium_features_view_tv_feature_$index",
                isExpanded = isEnabled,
                textColor = R.color.o
            )
        }

        Spacer(modifier = Modifier.height(Dimens.spacingSmall()))

        // Heading of the subscription terms section; the three texts below form its body.
        Text(
            text = stringResource(R.string.O3),
            modifier = Modifier.withTestTag("id_subscription_item_view_subscription_terms"),
            style = AppTypography.semiBoldStyle28,
            color = colorResource(R.color.o)
        )

        Spacer(modifier = Modifier.height(Dimens.spacingSmall()))

        Text(
            text = stringResource(R.string.L3),
            modifier = Modifier.withTestTag("id_subscription_item_view_subscription_terms_description"),
            style = AppTypography.normalStyle22,
            color = colorResource(R.color.w)
        )

        Spacer(modifier = Modifier.height(Dimens.spacingMedium()))

        Text(
            text = stringResource(R.string.M3),
            modifier = Modifier.withTestTag("id_subscription_item_view_subscription_terms_description"),
            style = AppTypography.normalStyle22,
            color = colorResource(R.color.w)
        )

        Spacer(modifier = Modifier.height(Dimens.spacingMedium()))

        Text(
            text = stringResource(R.string.Q3),
            modifier = Modifier.withTestTag("id_subscription_item_view_subscription_terms_description"),
            style = AppTypography.normalStyle22,
            color = colorResource(R.color.w)
        )

        Spacer(modifier = Modifier.height(Dimens.spacingSmall()))

        // The legal links are text-style buttons that pass clicks straight to the caller's
        // callbacks.
        CustomButton(
            testId = "id_subscription_item_view_privacy_policy",
            modifier = Modifier.fillMaxWidth(),
            onClick = onPrivacyPolicyClick,
            text = stringResource(R.string.c),
            textColorOverride = R.color.o,
            colorStyle = ColorStyle.Text,
        )

        // An icon-sized gap. The next button adds its own medium top padding on top of this.
        Spacer(modifier = Modifier.height(Dimens.iconSize()))

        CustomButton(
            testId = "id_subscription_item_view_terms_of_use",
            modifier = Modifier
                .padding(top = Dimens.spacingMedium())
                .fillMaxWidth(),
            onClick = onTermsOfUseClick,
            text = stringResource(R.string.d),
            textColorOverride = R.color.o,
            colorStyle = ColorStyle.Text,
        )

        // Trailing space at the very end of the list, inside the padded LazyColumn.
        Spacer(modifier = Modifier.height(Dimens.iconSize()))
    }
}
