/*
 * Chooses what the bar's centre shows: a literal title, a title taken from a string resource, or
 * the logo. Every variant carries a test tag, and only the resource variant can set its own text
 * style and colour.
 */
package app.uikit.navigation

import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.compose.ui.text.TextStyle
import app.theme.AppTypography
import com.vpnplanet.free.uikit.R

sealed class NavigationLabel {
    abstract val testId: String

    data class WithTitle(
        override val testId: String,
        val title: String,
    ) : NavigationLabel()

    data class WithLogo(
        override val testId: String,
    ) : NavigationLabel()

    data class WithTitleRes(
        override val testId: String,
        @StringRes val titleRes: Int,
        val style: TextStyle = AppTypography.mediumStyle28,
        @ColorRes val textColorRes: Int = R.color.n,
    ) : NavigationLabel()

}
