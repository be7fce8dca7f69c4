/*
 * Sizes in dp for layout and sp for line heights, grouped as paddings, spacings, corners and
 * borders, sizes, and line heights. Each entry is a literal: a val set once when the object loads,
 * or a function that returns the literal on each call. No entry is derived from another, so
 * changing one size changes no other name, even where several names share a value such as 16.dp.
 */
package app.theme

import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Sizes shared by the screens and the UI kit. Some names are read both as a property and as a
 * function; both forms give the same size.
 */
object Dimens {
    // Paddings
    val PaddingTiny = 4.dp
    val PaddingXSmall = 6.dp
    @get:JvmName("getPaddingMediumUpper")
    val PaddingMedium = 16.dp
    @get:JvmName("getPaddingLargeUpper")
    val PaddingLarge = 24.dp
    /**
     * Kotlin lets a val and a function share a name, as paddingSmall and paddingSmall() do,
     * because the getter getPaddingSmall and the method paddingSmall do not clash.
     */
    val paddingSmall = 8.dp
    val paddingMedium = 16.dp
    val paddingLarge = 24.dp
    val horizontalPadding = 16.dp
    val verticalPadding = 12.dp
    val verticalPaddingSmall = 8.dp
    val verticalPaddingLarge = 24.dp
    val screenPadding = 16.dp
    val itemPadding = 12.dp
    val iconPadding = 8.dp
    val startPadding = 16.dp
    val startPaddingWithFlag = 12.dp
    /**
     * The property endPadding is 48.dp, while endPadding() returns 16.dp, so switching between the
     * two forms changes the padding.
     */
    val endPadding = 48.dp
    val topPadding = 16.dp
    val textStart = 12.dp
    val timerPadding = 8.dp
    val smallTimerPadding = 4.dp
    val timerEndPadding = 8.dp
    val hoursLabelStart = 4.dp
    val secondsLabelEnd = 4.dp
    val badgeHorizontalPadding = 8.dp
    val badgeVerticalPadding = 2.dp
    fun paddingTiny() = 4.dp
    fun paddingSmall() = 8.dp
    fun smallPadding() = 8.dp
    fun paddingRegular() = 12.dp
    fun paddingMedium() = 16.dp
    fun mediumPadding() = 16.dp
    fun paddingDefault() = 16.dp
    fun paddingHorizontal() = 16.dp
    fun paddingVertical() = 12.dp
    fun horizontalPadding() = 16.dp
    fun verticalPadding() = 12.dp
    fun screenPadding() = 16.dp
    fun contentPadding() = 16.dp
    fun rowPaddingVertical() = 12.dp
    fun iconPadding() = 8.dp
    fun inputPadding() = 16.dp
    fun inputEndPadding() = 8.dp
    fun endPadding() = 16.dp
    fun defaultEndPadding() = 16.dp
    fun iconEndPadding() = 8.dp
    fun trailingIconEndPadding() = 12.dp
    fun closeButtonPadding() = 8.dp
    fun closeIconEndPadding() = 16.dp
    fun badgeEndPadding() = 8.dp
    fun logoPadding() = 48.dp
    fun titlePaddingTop() = 24.dp
    fun titleStartPadding() = 16.dp
    fun snackHorizontalPadding() = 16.dp
    fun snackVerticalPadding() = 12.dp
    fun snackBottomPadding() = 16.dp

    // Spacings
    val SpacingTiny = 4.dp
    val SpacingXSmall = 6.dp
    @get:JvmName("getSpacingSmallUpper")
    val SpacingSmall = 8.dp
    @get:JvmName("getSpacingMediumUpper")
    val SpacingMedium = 16.dp
    val spacing = 8.dp
    val spacingSmall = 8.dp
    val spacingMedium = 16.dp
    val spacingLarge = 24.dp
    val spacingXLarge = 32.dp
    val extraSmallSpacing = 4.dp
    /**
     * Each Alt entry has a different value from its base name: 6 against 4 here, then 10 against
     * 8, 12 against 16, and further down shortTopSpacingAlt at 24 against 16 and iconSizeAlt at 20
     * against 24.
     */
    val extraSmallSpacingAlt = 6.dp
    val smallSpacing = 8.dp
    val smallSpacingAlt = 10.dp
    val mediumSpacing = 16.dp
    val mediumSpacingAlt = 12.dp
    val largeSpacing = 24.dp
    val smallSpace = 8.dp
    val mediumSpace = 16.dp
    val largeSpace = 24.dp
    val spaceMedium = 16.dp
    val spaceLarge = 24.dp
    val compact = 8.dp
    /**
     * small is 32.dp, larger than medium and standard at 16.dp, so the order of these names does
     * not follow their sizes.
     */
    val small = 32.dp
    val medium = 16.dp
    val standard = 16.dp
    val alertSpacing = 8.dp
    val buttonSpacing = 12.dp
    val fieldSpacing = 12.dp
    val iconSpacing = 8.dp
    val titleSpacing = 8.dp
    val verticalSpacing = 16.dp
    val offsetSpacing = 16.dp
    val logoHorizontalSpacing = 8.dp
    val topSpacing = 24.dp
    val bottomSpacing = 24.dp
    val shortTopSpacing = 16.dp
    val shortTopSpacingAlt = 24.dp
    val tallTopSpacing = 48.dp
    val topSpacer = 24.dp
    val topSpacerTv = 16.dp
    val bottomSpacerTv = 24.dp
    val spacerWidth = 8.dp
    val sectionSpacing = 16.dp
    val itemSpacing = 8.dp
    val textSpacing = 4.dp
    val keyboardSpacing = 16.dp
    val spacerHeight = 12.dp
    val labelSpacing = 8.dp
    val bottomInset = 24.dp
    /**
     * Although it sits among the spacings, this val has the same 16.dp as contentPadding() among
     * the paddings.
     */
    val contentPadding = 16.dp
    fun spacing() = 8.dp
    fun spacingTiny() = 4.dp
    fun spacingSmall() = 8.dp
    fun spacingMedium() = 16.dp
    fun spacingLarge() = 24.dp
    fun smallSpacing() = 8.dp
    fun mediumSpacing() = 16.dp
    fun largeSpacing() = 24.dp
    fun defaultSpacing() = 16.dp
    fun standardSpacing() = 16.dp
    fun spacerSmall() = 8.dp
    fun spacerMedium() = 16.dp
    fun spacerLarge() = 24.dp
    fun alertSpacing() = 8.dp
    fun buttonSpacing() = 12.dp
    fun buttonGap() = 12.dp
    fun buttonsSpacer() = 16.dp
    fun columnSpacing() = 8.dp
    fun rowSpacing() = 8.dp
    fun itemSpacing() = 8.dp
    fun iconTextSpacing() = 8.dp
    fun badgeSpacing() = 4.dp
    fun noteSpacing() = 8.dp
    fun sectionSpacing() = 16.dp
    fun sheetSpacing() = 16.dp
    fun titleSpacing() = 8.dp
    fun titleSpacer() = 16.dp
    fun handleSpacing() = 16.dp
    fun sheetHandleSpacing() = 16.dp
    fun sheetTopSpacer() = 8.dp
    fun sheetTopInset() = 8.dp
    fun snackIconSpacing() = 12.dp
    fun snackTextSpacing() = 4.dp
    fun bottomSpacing() = 24.dp
    fun listBottomSpacing() = 24.dp
    fun gap() = 8.dp

    // Corners and borders
    val cornerSmall = 8.dp
    val cornerMedium = 12.dp
    val cornerLarge = 16.dp
    val cornerRadius = 12.dp
    val buttonCorner = 12.dp
    val badgeCornerRadius = 8.dp
    val borderWidth = 1.dp
    fun cornerRadius() = 12.dp
    fun cornerRadiusSmall() = 8.dp
    fun cornerRadiusLarge() = 16.dp
    fun borderRadius() = 12.dp
    fun borderCornerRadius() = 12.dp
    fun chipCornerRadius() = 16.dp
    fun sheetCornerRadius() = 24.dp
    /**
     * The 2.dp radius is half of the 4.dp handle height, so the 32-by-4 handle gets fully round
     * ends; a new handle height needs a matching radius.
     */
    fun handleCornerRadius() = 2.dp
    fun sheetHandleCornerRadius() = 2.dp
    fun borderWidth() = 1.dp

    // Sizes
    val iconSize = 24.dp
    val iconSizeAlt = 20.dp
    val iconWidth = 24.dp
    val iconHeight = 24.dp
    val badgeHeight = 20.dp
    /**
     * The same 40.dp and 52.dp pair recurs as smallHeight and largeHeight, smallMinHeight and
     * largeMinHeight, and smallFieldHeight and largeFieldHeight; each pair is its own literal.
     */
    val minHeightSmall = 40.dp
    val minHeightLarge = 52.dp
    /**
     * iconSize() returns 40.dp, while the property iconSize is 24.dp, so the two forms draw icons
     * at different sizes.
     */
    fun iconSize() = 40.dp
    fun smallIconSize() = 16.dp
    fun largeIconSize() = 48.dp
    fun closeIconSize() = 24.dp
    fun closeButtonSize() = 40.dp
    fun badgeSize() = 20.dp
    fun buttonMinWidth() = 120.dp
    fun buttonFillSize() = 16.dp
    fun smallHeight() = 40.dp
    fun largeHeight() = 52.dp
    fun smallMinHeight() = 40.dp
    fun largeMinHeight() = 52.dp
    fun smallFieldHeight() = 40.dp
    fun largeFieldHeight() = 52.dp
    fun labelHeight() = 20.dp
    fun hintHeight() = 24.dp
    fun logoHeight() = 40.dp
    fun snackBarHeight() = 64.dp
    fun handleWidth() = 32.dp
    fun handleHeight() = 4.dp
    fun dragHandleWidth() = 32.dp
    fun dragHandleHeight() = 4.dp
    fun sheetHandleWidth() = 32.dp
    fun sheetHandleHeight() = 4.dp
    val contentTextWidth = 280.dp

    // Line heights
    fun titleLineHeight() = 28.sp
    /**
     * Line heights are in sp, like font sizes, so they scale with the user's font setting along
     * with the text.
     */
    fun descriptionLineHeight() = 22.sp
}
