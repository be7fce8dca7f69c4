/*
 * Renders the account card: a plan line, an optional expiry-date line, and then either a
 * subscription action or an upsell. AccountComponent picks the branch from hasSubscription and
 * from whether the entity reports a platform store, and sends user actions back through its three
 * callbacks. getPremiumSubscriptionPlanStatus turns a month count into the plan text shown after
 * the label when a subscription exists. Test tags on the elements let UI tests find them.
 */
package app.menu.account

import account.ui.AccountUiEntity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.unit.dp
import app.theme.AppTypography
import app.theme.Dimens
import app.uikit.inputcontrols.ColorStyle
import app.uikit.inputcontrols.CustomButton
import com.vpnplanet.free.uikit.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import app.uikit.testing.testTag

@Composable
fun AccountComponent(
    modifier: Modifier = Modifier,
    entity: AccountUiEntity?,
    hasSubscription: Boolean,
    showAltLabel: Boolean,
    months: Int?,
    onAddMoreDays: (String) -> Unit,
    onManageSubscription: () -> Unit,
    getPremiumClick: () -> Unit,
) {
        // style is used for the leading labels and subStyle for the values after them, in both the
        // plan line and the expiry line.
        val style = AppTypography.mediumStyle24.copy(color = colorResource(id = R.color.n))
        val subStyle = AppTypography.normalStyle24.copy(color = colorResource(id = R.color.p))
        Column(
            modifier = modifier
                .clip(RoundedCornerShape(Dimens.cornerLarge))
                .background(colorResource(id = R.color.o))
                .padding(horizontal = 0.dp, vertical = Dimens.spacingMedium),
            verticalArrangement = Arrangement.spacedBy(
                Dimens.spacingSmall
            ),
            horizontalAlignment = Alignment.Start) {
            val label = stringResource(id = R.string.Z1)
            // Default plan text for users without a subscription. It is replaced below only when
            // hasSubscription is true, even if months is null.
            var type = stringResource(id = R.string.f)
            val planModifier = Modifier.testTag(
                tag = "id_drawer_account_plan"
            ).padding(horizontal = Dimens.spacingMedium, vertical = 0.dp)
            if (hasSubscription) {
                // If months is null, the result is just the prefix resource and a space, because
                // the plan title is empty.
                type = getPremiumSubscriptionPlanStatus(months = months)
            }

            // Styles are pushed without popping, so the second style is layered over the first
            val userType = buildAnnotatedString {
                pushStyle(style.toSpanStyle())
                append(label)
                pushStyle(subStyle.toSpanStyle())
                append(" ")
                append(type)
            }
            // Long label and plan combinations wrap onto at most two lines, and anything beyond
            // that is cut.
            Text(
                text = userType,
                modifier = planModifier,
                maxLines = 2
            )

            val validUntilLabel = stringResource(id = R.string.Y1)
            val alternateLabel = stringResource(id = R.string.a2)
            val endsAt = entity?.endsAt

            // Both null and 0 mean there is no end date, so the expiry row is left out. Any other
            // value is read as epoch milliseconds by Date.
            if (endsAt != null && endsAt != 0L) {
                val expire = buildAnnotatedString {
                    pushStyle(style.toSpanStyle())
                    // showAltLabel only swaps the leading label; the date after it is formatted
                    // the same way in both cases.
                    append(if (showAltLabel) alternateLabel else validUntilLabel)
                    pushStyle(subStyle.toSpanStyle())
                    append(" ")
                    // The pattern gives a zero-padded two-digit day and month and a four-digit
                    // year, separated by dots. The date is computed in the default time zone, so
                    // the same millis can show a different day in different zones.
                    val dateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
                    val dateString = dateFormat.format(Date(endsAt))
                    append(dateString)
                }
                val modifierExpire = Modifier.testTag(
                    tag = "id_drawer_header_expire_time"
                ).padding(horizontal = Dimens.spacingMedium, vertical = 0.dp)
                Text(
                    text = expire,
                    modifier = modifierExpire
                )
            }
            // Subscribers see a management area. The platform-store check decides the divider, the
            // note text, the button label, the button id and the click target together.
            if(hasSubscription){
                // A null entity fails this check, so it takes the non-store path.
                if (entity?.isPlatformStore() == true) {
                    HorizontalDivider(
                        color = colorResource(id = R.color.w)
                    )
                    Text(
                        text = stringResource(id = R.string.N3),
                        modifier = Modifier
                            .padding(
                                start = Dimens.spacingMedium,
                                top = Dimens.spacingXLarge,
                                end = Dimens.spacingMedium,
                                bottom = 0.dp
                            ),
                        color = colorResource(id = R.color.p),
                        style = AppTypography.normalStyle22
                    )
                }
                val modifierButton = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Dimens.spacingMedium, vertical = 0.dp)
                val colorStyle = ColorStyle.Stroke
                // This repeats the check above. Keep these conditions in step so that the label,
                // test id and click action all describe the same button.
                val btnLabel = if(entity?.isPlatformStore() == true) stringResource(id = R.string.W1) else stringResource(
                    id = R.string.X1
                )
                val btnId = if(entity?.isPlatformStore() == true)
                    "id_drawer_header_expire_manage_button"
                else
                    "id_drawer_header_expire_more_days_button"

                CustomButton(
                    testId = btnId,
                    modifier = modifierButton,
                    text = btnLabel,
                    colorStyle = colorStyle,
                    startIconRes = R.drawable.G,
                    shape = RoundedCornerShape(Dimens.buttonCorner),
                    onClick = {
                        if (entity?.isPlatformStore() == true){
                            onManageSubscription()
                        }else{
                            // A missing entity or email passes an empty string, so the callback
                            // must handle that.
                            onAddMoreDays(entity?.email.orEmpty())
                        }
                    }
                )
            } else{
                // Without a subscription, the card shows an upsell text and a gradient button that
                // calls getPremiumClick directly.
                HorizontalDivider(
                    color = colorResource(id = R.color.w)
                )
                Text(
                    text = stringResource(id = R.string.o),
                    modifier = Modifier
                        .testTag(
                            tag = "id_drawer_header_no_subscription_label"
                        )
                        .padding(
                            start = Dimens.spacingMedium,
                            top = 0.dp,
                            end = Dimens.spacingMedium,
                            bottom = 0.dp
                        ),
                    color = colorResource(id = R.color.p),
                    style = AppTypography.normalStyle22
                )
                CustomButton(
                    testId = "id_drawer_header_go_premium",
                    text = stringResource(id = R.string.C1),
                    colorStyle = ColorStyle.Gradient,
                    startIconRes = R.drawable.H,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = Dimens.spacingMedium, vertical = 0.dp),
                    onClick = getPremiumClick
                )
            }

    }
}


@Composable
fun getPremiumSubscriptionPlanStatus(months: Int?): String {
    val planTitle = when {
            months == null -> {
                ""
            }

            // Below a year, only 0, 1 and 6 months have titles. Counts such as 3, or any negative
            // count, give an empty title.
            months < 12 -> {
                when (months) {
                    0 -> stringResource(id = R.string.C3)
                    1 -> stringResource(id = R.string.b2)
                    6 -> stringResource(R.string.c2)
                    else -> ""
                }
            }

            months >= 12 -> {
                // Integer division drops leftover months: 12 to 23 give yearCount 1 and the d2
                // string, while 30 gives "2" followed by the e2 string.
                val yearCount = months / 12
                if (yearCount == 1) {
                    stringResource(id = R.string.d2)
                } else {
                    "$yearCount ${stringResource(id = R.string.e2)}"
                }
            }

            else -> ""
        }
    // The prefix and space are appended even when planTitle is empty, which leaves a trailing
    // space.
    val sb = StringBuilder()
    sb.append(stringResource(id = R.string.n))
    sb.append(" ")
    sb.append(planTitle)

    return sb.toString()
}
