/*
 * Draws one row with an icon followed by text, taking the icon, its tint and the text color as
 * resource ids that are resolved at composition. The caller supplies the row modifier and
 * horizontal arrangement, which sets the gap between icon and text. The text fills the remaining
 * width and wraps, while top alignment keeps the icon level with its first line.
 */
package app.welvalin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import app.uikit.testing.testTag as testId
import app.theme.AppTypography.normalStyle22
import com.vpnplanet.free.uikit.R

/**
 * When style is null, the text uses normalStyle22; the three Int parameters are resource ids, not
 * color or image values.
 */
@Composable
fun NoteContent(
    modifier: Modifier,
    text: String,
    textColor: Int = R.color.uikit_text_secondary_n,
    iconRes: Int = R.drawable.uikit_ic_check_remind,
    iconTint: Int = R.color.uikit_color_bright_n,
    horizontalArrangement: Arrangement.Horizontal,
    testId: String,
    style: TextStyle? = null,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = horizontalArrangement,
        verticalAlignment = Alignment.Top,
    ) {
        // A null contentDescription keeps accessibility services from announcing the icon, so the
        // text alone carries the meaning.
        Icon(
            painter = painterResource(iconRes),
            contentDescription = null,
            tint = colorResource(iconTint),
        )

        // weight(1f) gives the text all width left after the icon; the test tag sits on the text,
        // not on the row.
        Text(
            text = text,
            color = colorResource(textColor),
            style = style ?: normalStyle22,
            modifier = Modifier.weight(1f).testId(testId),
        )
    }
}
