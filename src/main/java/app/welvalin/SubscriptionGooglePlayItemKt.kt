/*
 * Renders a subscription plan card: a bordered button showing a title, a formatted price with its
 * period and, when discounted, a per-month chip, with a discount badge laid over its top-right
 * corner. SubscriptionGooglePlayItem formats the price, tracks press state and the item's size
 * from raw touch events, and passes the strings and colour resource ids to
 * SubscriptionItemContent, which lays out the text inside the button's startIcon slot. The border
 * colour follows forcedState when useForcedState is set, and otherwise the live press state. The
 * badge percentage first renders in the larger style and switches to the smaller one once its
 * measured layout reports more than one line.
 */
package app.welvalin

import android.content.Context
import android.view.MotionEvent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import app.uikit.testing.testTag as testId
import app.theme.AppTypography
import app.theme.Dimens
import app.uikit.inputcontrols.CustomMenuButtonBasic
import com.vpnplanet.free.uikit.R
import java.text.NumberFormat
import java.util.Locale
import ui.utils.identityModifier as IdentityModifier

/**
 * The colour parameters are resource ids resolved through colorResource, not colour values.
 * titleType is used only to build the root test tag, and discountPercent only feeds the badge.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun SubscriptionGooglePlayItem(
    titleType: String,
    monthlyPrice: Double,
    price: Double,
    currency: String?,
    discountPercent: Int,
    onClick: () -> Unit,
    isClickable: Boolean,
    title: String,
    hasDiscount: Boolean,
    periodText: String,
    priceColor: Int = R.color.n,
    monthlyTextColor: Int = R.color.n,
    monthlyBackgroundColor: Int = R.color.v,
    buttonColor: Int = R.color.x,
    borderColor: Int = R.color.x,
    useForcedState: Boolean = false,
    forcedState: Boolean? = null
) {
    // Set and cleared only by the pointer filter below, and read only to pick the border colour.
    var isPressed by remember { mutableStateOf(false) }
    // Filled by onSizeChanged and used to test whether a release lies inside the item. Before the
    // first measure it is zero, so only a release exactly at (0,0) would count as inside.
    var itemSize by remember { mutableStateOf(IntSize.Zero) }
    val context = LocalContext.current
    // The Double is narrowed to Float and formatted to two decimals in the default locale, with
    // the currency appended after a space. For example, 9.5 and "usd" give "9.50 usd", or "9,50
    // usd" in a German locale. uppercase() then turns this into "9.50 USD". A null currency leaves
    // a trailing space.
    val finalPrice = price.toFloat()
    val localePrice = String.format(Locale.getDefault(), "%.2f %s", finalPrice, currency ?: "")
    val priceText = localePrice.uppercase()

    // Only the larger badge Text reports its layout here. Once the smaller Text is shown, this
    // value no longer changes, so the badge stays in the smaller style.
    var layoutResult by remember { mutableStateOf<TextLayoutResult?>(null) }
    // Until the badge text has been measured it is treated as a single line
    val isSingleLine = if (layoutResult != null) layoutResult?.lineCount == 1 else true

    // TopStart stacking puts the button first and the badge Box over it, so the badge overlaps the
    // button's top edge.
    Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
        // The button gets empty text and clickable = false. Clicks for this card come from the
        // modifiers below, and the visible content comes from startIcon.
        CustomMenuButtonBasic(
            modifier = Modifier
                .padding(top = Dimens.borderWidth())
                .testId("id_subscription_item_view_root_$titleType")
                .border(
                    width = Dimens.borderWidth(),
                    color = colorResource(
                        id = if (useForcedState) {
                            // With useForcedState, a forcedState of true selects R.color.f, while
                            // false or null selects borderColor, and pressing has no effect.
                            // Without it, the border shows R.color.f only while pressed.
                            if (forcedState == true) R.color.f else borderColor
                        } else if (isPressed) R.color.f else borderColor
                    ),
                    shape = RoundedCornerShape(Dimens.borderCornerRadius())
                )
                .clip(RoundedCornerShape(Dimens.cornerRadius()))
                .onSizeChanged { itemSize = it }
                .pointerInteropFilter {
                    // Returning true consumes every pointer event. isPressed is cleared on
                    // ACTION_UP and ACTION_CANCEL.
                    when (it.action) {
                        MotionEvent.ACTION_DOWN -> { isPressed = true }
                        // onClick fires on an ACTION_UP on the item, whether or not isClickable is
                        // set.
                        MotionEvent.ACTION_UP -> {
                            isPressed = false
                            // Event coordinates are relative to the item, so a finger dragged off
                            // the card before lifting does not trigger onClick. For example, a
                            // release at x = -3 is rejected.
                            if (it.x >= 0f && it.y >= 0f && it.x <= itemSize.width && it.y <= itemSize.height) onClick()
                        }
                        MotionEvent.ACTION_CANCEL -> { isPressed = false }
                    }
                    true
                }
                .let {
                    // When isClickable is false, the chain is extended with the identity modifier
                    // in place of clickable.
                    if (isClickable) it.clickable { onClick() } else it.then(IdentityModifier(Modifier))
                },
            text = "",
            clickable = false,
            startIcon = {
                SubscriptionItemContent(
                    hasDiscount = hasDiscount,
                    title = title,
                    priceColor = priceColor,
                    priceText = priceText,
                    periodText = periodText,
                    monthlyBackgroundColor = monthlyBackgroundColor,
                    context = context,
                    monthlyPrice = monthlyPrice,
                    currency = currency,
                    monthlyTextColor = monthlyTextColor,
                    boxScope = this
                )
            },
            paddingStart = Dimens.buttonFillSize(),
            paddingTop = Dimens.buttonFillSize(),
            backgroundColorRes = buttonColor
        )

        // The badge exists only for discounted plans. It is aligned to the top end, inset by
        // badgeEndPadding.
        if (hasDiscount) {
            Box(
                modifier = Modifier
                    .padding(end = Dimens.badgeEndPadding())
                    .align(Alignment.TopEnd)
            ) {
                Box(
                    modifier = Modifier
                        .wrapContentWidth()
                        .testId("id_subscription_item_badge")
                        .align(Alignment.TopEnd)
                ) {
                    // The image and the percentage share one Box, so the text is centred over the
                    // badge graphic and lifted by the bottom padding.
                    Image(
                        painter = painterResource(id = R.drawable.e),
                        contentDescription = null,
                        modifier = Modifier.size(Dimens.badgeSize(), Dimens.badgeSize())
                    )
                    // The percentage uses the locale's number format inside a fixed minus sign and
                    // percent sign. For example, 25 gives "-25%".
                    val text = "-${NumberFormat.getInstance(Locale.getDefault()).format(discountPercent)}%"
                    // Until a layout result exists, isSingleLine is true, so this larger branch
                    // always renders first and is the one that measures the line count.
                    if (isSingleLine) {
                        Text(
                            text = text,
                            style = AppTypography.boldStyle28,
                            color = colorResource(id = R.color.w),
                            textAlign = TextAlign.Center,
                            onTextLayout = { layoutResult = it },
                            modifier = Modifier
                                .testId("id_subscription_item_badge_percentage")
                                .align(Alignment.Center)
                                .padding(bottom = Dimens.cornerRadius())
                        )
                    } else {
                        // The smaller style is chosen after the larger text wrapped onto two or
                        // more lines within the badge width.
                        Text(
                            text = text,
                            style = AppTypography.boldStyle24,
                            color = colorResource(id = R.color.w),
                            textAlign = TextAlign.Center,
                            modifier = Modifier
                                .testId("id_subscription_item_badge_percentage")
                                .align(Alignment.Center)
                                .padding(bottom = Dimens.cornerRadius())
                        )
                    }
                }
            }
        }
    }
}

/**
 * Builds the card body as a column of title, price row and an optional per-month chip. It renders
 * nothing interactive; touch handling stays with the caller's modifiers.
 */
@Composable
private fun SubscriptionItemContent(
    hasDiscount: Boolean,
    title: String,
    priceColor: Int,
    priceText: String,
    periodText: String,
    monthlyBackgroundColor: Int,
    context: Context,
    monthlyPrice: Double,
    currency: String?,
    monthlyTextColor: Int,
    boxScope: BoxScope
) {
    Column(
        modifier = Modifier.padding(vertical = Dimens.contentPadding()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = title,
                style = AppTypography.semiBoldStyle22,
                color = colorResource(id = R.color.f),
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .testId("id_subscription_item_view_title")
            )
        }

        Spacer(modifier = Modifier.height(Dimens.itemSpacing()))

        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.itemSpacing()),
            verticalAlignment = Alignment.Bottom
        ) {
            // Resolved here because colorResource must be called from composable scope, outside
            // the buildAnnotatedString builder.
            val priceColorValue = colorResource(id = priceColor)
            // The price and the period get different sizes through span styles, which override the
            // font settings of boldStyle28 for their ranges. For example, "9.50 USD" followed by "
            // / month".
            val annotatedString = buildAnnotatedString {
                withStyle(style = AppTypography.normalStyle24.toSpanStyle()) {
                    append(priceText)
                }
                withStyle(style = AppTypography.normalStyle20.toSpanStyle()) {
                    append(" / $periodText")
                }
            }
            Text(
                text = annotatedString,
                color = priceColorValue,
                style = AppTypography.boldStyle28,
                modifier = Modifier.testId("id_subscription_item_view_price")
            )
        }

        // The per-month chip appears only for discounted plans and is preceded by the same spacing
        // used between the other rows.
        if (hasDiscount) {
            Spacer(modifier = Modifier.height(Dimens.itemSpacing()))
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The string resource K3 is formatted with monthlyPrice narrowed to Float and with
                // currency passed unchanged, even when it is null. Clip comes before background,
                // so the fill takes the rounded chip shape, and the paddings then sit inside the
                // filled area.
                Text(
                    text = context.getString(
                        R.string.K3,
                        monthlyPrice.toFloat(),
                        currency
                    ),
                    style = AppTypography.semiBoldStyle20Alt2,
                    modifier = Modifier
                        .testId("id_subscription_item_view_price_per_month")
                        .clip(RoundedCornerShape(Dimens.chipCornerRadius()))
                        .background(colorResource(id = monthlyBackgroundColor))
                        .padding(horizontal = Dimens.contentPadding())
                        .padding(vertical = Dimens.borderWidth())
                        .wrapContentSize(Alignment.Center)
                        .align(Alignment.CenterVertically),
                    color = colorResource(id = monthlyTextColor)
                )
            }
        }
    }
}
