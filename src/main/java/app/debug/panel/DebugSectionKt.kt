/*
 * Draws a section title with a spacer from Dimens above and below it, so every debug section gets
 * the same spacing around its heading.
 */
package app.debug.panel

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.theme.AppTypography
import app.theme.Dimens

@Composable
internal fun debugSection(title: String) {
    Spacer(Modifier.height(Dimens.topSpacing))
    Text(title, style = AppTypography.mediumStyle46)
    Spacer(Modifier.height(Dimens.bottomSpacing))
}
