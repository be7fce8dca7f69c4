/*
 * Renders the subscription purchase screen. The public SubscriptionScreen gets
 * SubscriptionViewModel from Koin, and composeBaseScreen hands its lambda the current state and an
 * event handler. State fields flow down through the private container into the layout. Every user
 * action except the dialog's positive button flows back up as a PurchaseEvent through that
 * handler, so the layout functions keep no state beyond the scroll position and remembered values.
 * Plans are drawn in one of two styles chosen by flavorBuildType, each with a discount percentage
 * against a reference plan, followed by a free-versus-premium feature table, terms text and two
 * links.
 */
package app.home

import android.widget.Toast
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.brivofen.globalconfig.build.FlavorBuildType
import com.vpnplanet.free.uikit.R
import app.navigation2.composeBaseScreen
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList
import org.koin.androidx.compose.koinViewModel
import viewstate.AboutStateHolder
import app.uikit.inputcontrols.CustomButton
import app.uikit.inputcontrols.ColorStyle
import app.uikit.inputcontrols.CustomAlertDialog
import app.uikit.navigation.NavigationBar
import app.uikit.navigation.NavigationLabel
import app.uikit.navigation.NavigationIcon
import app.uikit.navigation.LoadingIndicator
import app.welvalin.SubscriptionGooglePlayItem
import app.welvalin.SubscriptionPlateComponent as SubscriptionPlate
import app.welvalin.PremiumBenefitItem
import app.noads.ui.SubscriptionDataUiEntity
import app.drawer.DrawerMenuLabels
import app.theme.Dimens
import app.theme.AppTypography
import app.uikit.testing.testTag as testId

@Composable
fun SubscriptionScreen(navController: NavHostController, isTv: Boolean = false) {
    // The view model comes from Koin's Compose integration and is passed to composeBaseScreen,
    // which supplies the state and eventHandler used below.
    val viewModel: SubscriptionViewModel = koinViewModel()
    composeBaseScreen(navController, viewModel) { state, eventHandler ->
        if (state.data.showVerificationFailureDialog) {
            // The context and the toast text are read here, during composition, because
            // stringResource and LocalContext are composable reads that cannot run inside the
            // click lambda where the Toast is shown.
            val context = LocalContext.current
            val toastMessage = stringResource(R.string.subscription_dialog_toast)
            // Dismissing the dialog sends VerifyFailedTransactionsIfNeeded to the view model. The
            // positive button only shows a long Toast and sends no event.
            CustomAlertDialog(
                title = stringResource(R.string.subscription_dialog_title),
                description = stringResource(R.string.subscription_dialog_message),
                dismiss = { eventHandler(PurchaseEvent.VerifyFailedTransactionsIfNeeded) },
                positiveButtonClick = { Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show() },
            )
        }
        // filterNotNull drops null offers before the list reaches the layout. toImmutableList
        // gives Compose a stable parameter type, but it builds a new list on each recomposition of
        // this lambda.
        SubscriptionScreenContainer(
            subscriptions = state.data.offers.filterNotNull().toImmutableList(),
            flavorBuildType = state.data.flavorBuildType,
            onBackClick = { eventHandler(PurchaseEvent.BackRequested) },
            onSubscribeClick = { id, locale ->
                eventHandler(PurchaseEvent.PurchaseButtonClick(id, locale))
            },
            onPrivacyPolicyClick = { eventHandler(PurchaseEvent.PrivacyPolicyClick) },
            onTermsOfUseClick = { eventHandler(PurchaseEvent.TermsOfUseClick) },
            isTv = isTv,
        )
        // The indicator is emitted in addition to the plan content, and only while the state is
        // AboutStateHolder.Loading.
        if (state is AboutStateHolder.Loading) {
            LoadingIndicator()
        }
    }
}

@Composable
private fun SubscriptionScreenContainer(
    subscriptions: ImmutableList<SubscriptionDataUiEntity>,
    flavorBuildType: FlavorBuildType,
    onBackClick: () -> Unit,
    onSubscribeClick: (String, String) -> Unit,
    onPrivacyPolicyClick: () -> Unit,
    onTermsOfUseClick: () -> Unit,
    isTv: Boolean,
) {
    // The Box centres its child, which matters on TV, where the inner column is narrower than the
    // screen.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(colorResource(R.color.background)),
        contentAlignment = Alignment.Center
    ) {
        // This resolves to the private seven-parameter overload, not to the public one, because
        // the argument types differ from (NavHostController, Boolean), so there is no recursion.
        SubscriptionScreen(
            subscriptions,
            flavorBuildType,
            onBackClick,
            onSubscribeClick,
            onPrivacyPolicyClick,
            onTermsOfUseClick,
            isTv
        )
    }
}

@Composable
private fun SubscriptionScreen(
    subscriptions: ImmutableList<SubscriptionDataUiEntity>,
    flavorBuildType: FlavorBuildType,
    onBackClick: () -> Unit,
    onSubscribeClick: (String, String) -> Unit,
    onPrivacyPolicyClick: () -> Unit,
    onTermsOfUseClick: () -> Unit,
    isTv: Boolean,
) {
    val screenHeightDp = LocalConfiguration.current.screenHeightDp
    // On TV the column width is screenHeightDp / 1.5; for example, a 720 dp tall screen gives a
    // 480 dp wide column. Other devices fill the whole screen.
    Column(
        modifier = (if (isTv) Modifier.width((screenHeightDp / 1.5).dp) else Modifier.fillMaxSize())
            .background(colorResource(R.color.background))
            .windowInsetsPadding(WindowInsets.systemBars)
    ) {
        // The back icon calls onBackClick, which the public screen turns into
        // PurchaseEvent.BackRequested.
        NavigationBar(
            style = NavigationLabel.WithTitleRes("id_subscription_toolbar_title", R.string.subscription_title),
            leadingIcon = NavigationIcon(
                "id_subscription_toolbar_back",
                R.drawable.ic_back,
                R.color.icon,
                onBackClick
            ),
            backgroundColorRes = R.color.background
        )
        val scrollState = rememberScrollState()
        // Keys are compared by equality, so when an equal list arrives as a new instance, the
        // previously remembered instance is kept.
        val rememberedSubscriptions = remember(subscriptions) { subscriptions }
        // weight(1f) gives this scrolling column all the height left below the navigation bar. The
        // padding sits before verticalScroll, so it stays outside the scrolled content.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .animateContentSize()
                .padding(
                    start = Dimens.PaddingMedium,
                    end = Dimens.PaddingMedium,
                    bottom = Dimens.PaddingMedium
                )
                .verticalScroll(scrollState)
        ) {
            // A no-op click handler keeps the hint focusable.
            val hintModifier = Modifier
                .padding(top = Dimens.PaddingLarge)
                .then(if (isTv) Modifier.clickable { } else Modifier)
            Text(
                text = stringResource(id = R.string.subscription_hint),
                modifier = hintModifier.testId("id_subscription_item_view_hint"),
                color = colorResource(id = R.color.text_hint),
                style = AppTypography.bodyMedium
            )
            Spacer(modifier = Modifier.height(Dimens.SpacingMedium))
            // An empty list shows LoadingIndicator instead of any plans, and no reference item is
            // read.
            if (rememberedSubscriptions.isNotEmpty()) {
                // Discounts are measured against the third subscription, or the last one when there are fewer.
                val referenceItem = remember(subscriptions) { subscriptions.getOrElse(2) { subscriptions.last() } }
                // The locale string is resolved once for the whole list and passed with each plan
                // id to onSubscribeClick.
                val locale = stringResource(id = R.string.app_locale)
                Column {
                    rememberedSubscriptions.forEachIndexed { index, item ->
                        if (index > 0) {
                            Spacer(modifier = Modifier.height(Dimens.SpacingTiny))
                        }
                        if (flavorBuildType == FlavorBuildType.PLAY_MARKET) {
                            // titleType values other than the three listed fall back to
                            // subscription_default, and in this branch only "1_year" is marked as
                            // best.
                            val title = when (item.titleType) {
                                "1_month" -> stringResource(id = R.string.play_subscription_1_month)
                                "1_week" -> stringResource(id = R.string.play_subscription_1_week)
                                "1_year" -> stringResource(id = R.string.play_subscription_1_year)
                                else -> stringResource(id = R.string.subscription_default)
                            }
                            val isBest = item.titleType == "1_year"
                            val subtitle = if (item.titleType == "1_week") {
                                stringResource(id = R.string.subscription_subtitle_week)
                            } else {
                                stringResource(id = R.string.subscription_subtitle)
                            }
                            // With decimal prices, a monthlyPrice of 6.0 against a reference price
                            // of 3.0 gives 6.0 / 4 / 3.0 = 0.5, so the discount is 100 − 50 = 50.
                            // toInt truncates toward zero, and a monthlyPrice above four times the
                            // reference price makes the value negative.
                            val discount = (100.0 - item.monthlyPrice / 4 / referenceItem.price * 100.0).toInt()
                            SubscriptionGooglePlayItem(
                                item.titleType,
                                item.monthlyPrice,
                                item.price,
                                item.currency,
                                discount,
                                { onSubscribeClick(item.id, locale) },
                                isTv,
                                title,
                                isBest,
                                subtitle
                            )
                        } else {
                            // Titles in this branch are lowercased, and all three known types,
                            // "3_plus_1_years", "6_months" and "1_year", count as best.
                            val title = when (item.titleType) {
                                "3_plus_1_years" -> stringResource(id = R.string.subscription_3_plus_1_years)
                                "6_months" -> stringResource(id = R.string.subscription_6_months)
                                "1_year" -> stringResource(id = R.string.subscription_1_year)
                                else -> stringResource(id = R.string.subscription_default)
                            }.lowercase()
                            val isBest = when (item.titleType) {
                                "3_plus_1_years", "6_months", "1_year" -> true
                                else -> false
                            }
                            // Unlike the PLAY_MARKET branch, monthlyPrice is not divided by 4
                            // here. For example, 2.5 against a reference price of 10.0 gives 100 −
                            // 25 = 75.
                            val discount = (100.0 - item.monthlyPrice / referenceItem.price * 100.0).toInt()
                            // The sixth argument is false only for the FREE_APK flavor and true
                            // for every other flavor.
                            SubscriptionPlate(
                                item.titleType,
                                item.monthlyPrice,
                                item.price,
                                item.currency,
                                discount,
                                flavorBuildType != FlavorBuildType.FREE_APK,
                                { onSubscribeClick(item.id, locale) },
                                isTv,
                                title,
                                isBest
                            )
                        }
                    }
                }
            } else {
                LoadingIndicator()
            }
            Spacer(modifier = Modifier.height(Dimens.SpacingMedium))
            // The info note and its trailing spacer appear for every flavor except FREE_APK.
            if (flavorBuildType != FlavorBuildType.FREE_APK) {
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(Dimens.SpacingSmall))
                        .background(color = colorResource(id = R.color.surface))
                        .padding(horizontal = Dimens.PaddingMedium, vertical = Dimens.PaddingXSmall)
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_info),
                        contentDescription = null,
                        modifier = Modifier.size(Dimens.PaddingLarge),
                        tint = colorResource(R.color.icon)
                    )
                    Text(
                        text = stringResource(id = R.string.subscription_note),
                        modifier = Modifier.padding(start = Dimens.PaddingTiny),
                        color = colorResource(id = R.color.text_secondary),
                        style = AppTypography.bodySmall
                    )
                }
                Spacer(modifier = Modifier.height(Dimens.SpacingMedium))
            }
            // This header row has an empty title, the free and premium column labels, and a
            // test-id prefix with no index appended.
            PremiumBenefitItem(
                "",
                stringResource(id = R.string.free),
                stringResource(id = R.string.premium),
                "id_premium_features_view_tv_feature_",
                isTv
            )
            // The divider under the header means every feature row below has a divider above it;
            // rows after the first add their own.
            HorizontalDivider(
                modifier = Modifier.fillMaxWidth(),
                color = colorResource(id = R.color.divider)
            )
            DrawerMenuLabels.items.forEachIndexed { index, feature ->
                if (index != 0) {
                    HorizontalDivider(
                        modifier = Modifier.fillMaxWidth(),
                        color = colorResource(id = R.color.divider)
                    )
                }
                // A null resource id shows an empty string instead of skipping the row, so every
                // entry of DrawerMenuLabels.items still gets a row.
                val title = if (feature.primaryRes != null) stringResource(feature.primaryRes!!) else ""
                val freeText = if (feature.secondaryRes != null) stringResource(feature.secondaryRes!!) else ""
                val premiumText = if (feature.tertiaryRes != null) stringResource(feature.tertiaryRes!!) else ""
                // Each row's test id ends with its list index, such as "…_feature_0" for the first
                // entry, so ids stay unique as long as the list order does.
                PremiumBenefitItem(
                    title,
                    freeText,
                    premiumText,
                    "id_premium_features_view_tv_feature_$index",
                    isTv
                )
            }
            Spacer(modifier = Modifier.height(Dimens.SpacingMedium))
            Text(
                text = stringResource(id = R.string.subscription_terms),
                modifier = Modifier.testId("id_subscription_item_view_subscription_terms"),
                color = colorResource(id = R.color.text_secondary),
                style = AppTypography.titleSmall
            )
            Spacer(modifier = Modifier.height(Dimens.SpacingXSmall))
            // Three separate terms strings are joined with newlines into a single Text, so they
            // share one test id and one style.
            Text(
                text = "${stringResource(id = R.string.subscription_terms_1)}\n" +
                    "${stringResource(id = R.string.subscription_terms_2)}\n" +
                    stringResource(id = R.string.subscription_terms_3),
                modifier = Modifier.testId("id_subscription_item_view_subscription_terms_description"),
                color = colorResource(id = R.color.text_secondary),
                style = AppTypography.labelSmall
            )
            Spacer(modifier = Modifier.height(Dimens.SpacingMedium))
            // Both link buttons forward to callbacks that the public screen maps to
            // PrivacyPolicyClick and TermsOfUseClick events.
            CustomButton(
                "id_subscription_item_view_privacy_policy",
                stringResource(id = R.string.privacy_policy),
                Modifier.fillMaxWidth(),
                ColorStyle.Text,
                onClick = onPrivacyPolicyClick
            )
            // The top padding separates this button from the privacy-policy button above it; the
            // column adds no spacer between them.
            CustomButton(
                "id_subscription_item_view_terms_of_use",
                stringResource(id = R.string.terms_of_use),
                Modifier
                    .padding(top = Dimens.SpacingSmall)
                    .fillMaxWidth(),
                ColorStyle.Text,
                onClick = onTermsOfUseClick
            )
        }
    }
}
