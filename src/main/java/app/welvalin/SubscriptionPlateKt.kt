/*
 * Draws one pressable subscription option as a card with a title, the total price with a suffix
 * string, an optional per-month line and a corner discount badge. SubscriptionPlateComponent
 * builds a single modifier chain that tracks press state and plate size. It passes that chain and
 * a content lambda to CustomMenuButtonBasic, then overlays the badge in an outer Box. Pointer
 * events set the press state, which drives the border color, and the measured size lets a release
 * be checked against the plate bounds. formatPrice builds the per-month text outside composition,
 * using a Context captured during composition.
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import app.theme.AppTypography
import app.theme.Dimens
import app.uikit.inputcontrols.CustomMenuButtonBasic
import com.vpnplanet.free.uikit.R
import java.text.NumberFormat
import java.util.Locale
import app.uikit.testing.testTag

/**
 * The color parameters take resource ids, not colors, and are resolved with colorResource.
 * showDiscount gates both the per-month row and the badge. highlightTerm switches the per-month
 * line between a filled pill with one string template and plain text with another.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun SubscriptionPlateComponent(
    titleType: String,
    monthlyPrice: Double,
    price: Double,
    currency: String?,
    discount: Int,
    highlightTerm: Boolean,
    onClick: () -> Unit,
    isClickable:Boolean,
    title: String,
    showDiscount:Boolean,
    priceColor: Int = R.color.n,
    monthlyColor: Int = R.color.p,
    backgroundColor: Int = R.color.f,
    textColor: Int = R.color.x,
    borderColor : Int = R.color.x,
    selected:Boolean = false,
    selectedRecommended: Boolean? = null,
) {
    // Remembered across recompositions: set on press, cleared on release or cancel, and read only
    // for the border color when the plate is not selected.
    val isClicked = remember { mutableStateOf(false) }
    // Holds pixels from onSizeChanged, the same unit as MotionEvent x and y, so the release check
    // compares them directly. It is zero by zero until the first measure.
    val plateSize = remember { mutableStateOf(IntSize.Zero) }
    // Read here because formatPrice is not composable and cannot reach LocalContext itself.
    val context = LocalContext.current

    // Used only for the border; the clip below uses the smaller paddingTiny radius.
    val roundedShape = RoundedCornerShape(Dimens.cornerRadiusLarge())

    val clickModifier = Modifier
        .padding(top = Dimens.paddingSmall())
        .testTag("id_subscription_item_view_root_$titleType")
        .border(
            Dimens.paddingSmall(),
            color = colorResource(
                if (selected) {
                    // Selection wins over press state. A selected plate with selectedRecommended
                    // true gets R.color.f. A selected plate with false or null keeps borderColor
                    // even while pressed.
                    if (selectedRecommended == true) R.color.f else borderColor
                } else {
                    // An unselected plate shows R.color.f only while the finger is down.
                    if (isClicked.value) R.color.f else borderColor
                }
            ),
            roundedShape
        )
        .clip(RoundedCornerShape(Dimens.paddingTiny()))
        .onSizeChanged { plateSize.value = it }
        // Press marks the plate as clicked; release clears the mark and fires onClick.
        .pointerInteropFilter { event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    isClicked.value = true
                }
                // Fires only when the finger is still on the plate when lifting.
                MotionEvent.ACTION_UP -> {
                    isClicked.value = false
                    // For a plate measured at 300 by 120 pixels, a release at x 310 falls outside,
                    // so onClick is skipped. A release at 300 or 120 exactly still counts as
                    // inside.
                    if (event.x >= 0f && event.y >= 0f &&
                        event.x <= plateSize.value.width && event.y <= plateSize.value.height
                    ) {
                        onClick.invoke()
                    }
                }
                // A cancelled gesture, such as a parent taking over to scroll, also clears the
                // pressed mark.
                MotionEvent.ACTION_CANCEL -> {
                    isClicked.value = false
                }
            }
            // Returning true consumes every event, including moves and actions not matched above.
            true
        }
        .then(
            if (isClickable){
                // isClickable gates only this handler; the filter above invokes onClick on every
                // release on the plate regardless of it.
                Modifier.clickable {
                    onClick.invoke()
                }
            }else{
                Modifier
            }
        )
    // The Box lets the badge sit over the top-end corner of the button rather than beside it.
    Box {
        // textColor is passed as the background color resource of the button.
        CustomMenuButtonBasic(
            clickModifier,
            "",
            false,
            {

            // Under a dot-decimal locale, a price of 9.99 with currency "usd" gives "9.99 USD". A
            // null currency leaves a trailing space, as in "9.99 ". Kotlin's uppercase() is
            // locale-invariant, so the currency code is not changed by the user's locale rules.
            val formattedPrice = String.format(
                Locale.getDefault(),
                "%.2f %s",
                price.toFloat(),
                currency ?: ""
            ).uppercase()

                Column(
                    modifier = Modifier.padding(vertical = Dimens.paddingRegular()),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {

                    Text(
                        text = title,
                        modifier = Modifier.testTag("id_subscription_item_view_title"),
                        color = colorResource(R.color.f),
                        style = AppTypography.semiBoldStyle22,
                    )
                    Spacer(modifier = Modifier.height(Dimens.spacingMedium()))
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(Dimens.spacingMedium()),
                        verticalAlignment = Alignment.Bottom
                    ) {

                        // The price and suffix are one Text with two span styles, so they share a
                        // baseline. The Row's Bottom alignment only matters if more children are
                        // added.
                        val typeText = stringResource(R.string.B3)
                        // The result reads as the formatted price, then " / " and the B3 string in
                        // the smaller style.
                        val annotatedString = buildAnnotatedString {
                            withStyle(style = AppTypography.semiBoldStyle28.toSpanStyle()) {
                                append(formattedPrice)
                            }
                            withStyle(style = AppTypography.semiBoldStyle20Alt2.toSpanStyle()) {
                                append(" / $typeText")
                            }
                        }
                        Text(
                            text = annotatedString,
                            modifier = Modifier.testTag("id_subscription_item_view_price"),
                            color = colorResource(priceColor),
                            style = AppTypography.boldStyle28
                        )
                    }

                    if (showDiscount){
                        Spacer(modifier = Modifier.height(Dimens.spacingMedium()))
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top
                        ) {

                            // With highlightTerm, the order matters: clip before background rounds
                            // the colored fill, and padding after background keeps the text inset
                            // inside that fill.
                            val priceMonthlyModifier = Modifier
                                .testTag("id_subscription_item_view_price_per_month")
                                .then(
                                    if (highlightTerm){
                                        Modifier
                                            .clip(
                                                RoundedCornerShape(Dimens.cornerRadiusSmall())
                                            )
                                            .background(colorResource(backgroundColor))
                                            .padding(horizontal =Dimens.paddingRegular())
                                            .padding(vertical = Dimens.paddingSmall())
                                            .wrapContentSize(Alignment.Center)
                                            .align(Alignment.CenterVertically)
                                    }else{
                                        Modifier
                                    }

                                )
                            // monthlyPrice is always non-null from this call even though
                            // formatPrice accepts null.
                            val formattedText = formatPrice(
                                highlightTerm,
                                monthlyPrice,
                                currency,
                                title,
                                context
                            )
                            Text(
                                text = formattedText,
                                modifier =  priceMonthlyModifier,
                                color = if (highlightTerm)  colorResource(R.color.w) else colorResource(
                                    monthlyColor
                                ),
                                style = if (highlightTerm) { AppTypography.boldStyle20Alt } else { AppTypography.semiBoldStyle20Alt2 }
                            )
                        }
                    }

                }

            },
            paddingStart = Dimens.spacingLarge(),
            paddingTop = Dimens.spacingLarge(),
            backgroundColorRes = textColor,
        )
        // The same flag as the per-month row, so the badge and that row appear or disappear
        // together.
        if (showDiscount){
            Box(modifier = Modifier
                .padding(end =Dimens.paddingMedium())
                .align(Alignment.TopEnd)){
                Box(
                    modifier = Modifier
                        .wrapContentWidth()
                        .testTag("id_subscription_item_badge")
                        .align(Alignment.CenterEnd)
                ) {
                    // The image is decorative background for the percentage, so it has no content
                    // description.
                    Image(
                        painter = painterResource(id = R.drawable.R),
                        contentDescription = null,
                        modifier = Modifier.size(Dimens.iconSize(), Dimens.iconSize())
                    )
                    // A discount of 40 renders as "-40%". NumberFormat applies locale grouping and
                    // digits, so 1000 shows as "-1,000%" under a US locale.
                    Text(
                        text = "-${NumberFormat.getInstance(Locale.getDefault()).format(discount)}%",
                        modifier = Modifier
                            .testTag("id_subscription_item_badge_percentage")
                            .align(Alignment.Center)
                            .padding(bottom = Dimens.paddingTiny()),
                        color = colorResource(R.color.w),
                        style = AppTypography.boldStyle28,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }
    }
}

/**
 * With highlightTerm true, the title and the amount are the format arguments of the J3 template.
 * Otherwise, the amount is followed by a space and the I3 string.
 */
private fun formatPrice(
    highlightTerm: Boolean,
    monthlyPrice: Double?,
    currency: String?,
    title: String,
    context: Context,
): String {
    // This uses the same "%.2f %s" pattern and uppercase step as the total price, so both amounts
    // format alike for one locale.
    val formattedMonth = String.format(
        Locale.getDefault(),
        "%.2f %s",
        monthlyPrice?.toFloat(),
        currency ?: ""
    ).uppercase()

    return if (highlightTerm){
        context.getString(R.string.J3,title,formattedMonth)
    }else{
        "$formattedMonth ${context.getString(R.string.I3)}"
    }
}
