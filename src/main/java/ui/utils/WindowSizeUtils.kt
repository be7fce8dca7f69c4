/*
 * Sorts content or screen size into WindowType classes using LocalConfiguration, and answers
 * compactness and tablet checks from those classes.
 */
package ui.utils

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * 记录屏幕大小信息
 */
@Composable
fun rememberContentSize(heightSize:Dp, thresholdDp: Dp): WindowSizeInfo {

    // Height uses the caller's threshold with only Compact or Expanded; width uses the screen
    // width against 380dp.
    return WindowSizeInfo(
        heightSize = heightSize,
        heightInfo = if (heightSize < thresholdDp) WindowType.Compact else WindowType.Expanded,

        // 宽度小于380dp时视为紧凑
        widthInfo = if (LocalConfiguration.current.screenWidthDp .dp< 380.dp) WindowType.Compact else WindowType.Expanded
    )
}


/**
 * Height under 641dp is Compact, 641 to 899 Medium, and 900 or more Expanded; width under 331dp is
 * Compact, 331 to 379 Medium, and otherwise Expanded.
 */
@Composable
fun rememberWindowSize(): WindowSizeInfo{
    val configuration = LocalConfiguration.current
    return WindowSizeInfo(
        heightSize = configuration.screenHeightDp.dp,
        heightInfo =
            if (configuration.screenHeightDp < 641) WindowType.Compact
            else
                if (configuration.screenHeightDp < 900) WindowType.Medium
                else WindowType.Expanded,
        widthInfo =
            if (configuration.screenWidthDp < 331) WindowType.Compact
            else
                if (configuration.screenWidthDp < 380) WindowType.Medium
                else WindowType.Expanded
    )

}

/**
 * 窗口宽度是否紧凑
 */
fun WindowSizeInfo.isWidthCompact(): Boolean{
    // Medium also counts, so a 360dp-wide screen is treated as width-compact.
    return widthInfo is WindowType.Compact || widthInfo is WindowType.Medium
}

/**
 * 窗口高度是否紧凑
 */
fun WindowSizeInfo.isHeightCompact(): Boolean{
    // Only Compact counts, so a 700dp-high screen (Medium) returns false.
    return heightInfo is WindowType.Compact
}

/**
 * 根据屏幕大小判断页面类型
 */
@Composable
fun isTabletBySmallestWidth(): Boolean{
    /** 以最短边宽度是否达到600为平板判定条件 */
    return LocalConfiguration.current.smallestScreenWidthDp >= 600
}
