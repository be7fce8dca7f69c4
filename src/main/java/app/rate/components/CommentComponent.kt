/*
 * Renders a free-text comment block: an optional title, then a multi-line input field whose edits
 * reach the caller through onValueChanged. The text is held by the caller and passed back in as
 * value, and the component keeps no text state of its own.
 */
package app.rate.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import app.theme.AppTypography
import app.theme.Dimens
import app.uikit.inputcontrols.CustomTextField
import app.uikit.testing.testTag
import com.vpnplanet.free.uikit.R

/**
 * The caller's modifier goes on the outer Column, with vertical padding added after it.
 */
@Composable
internal fun CommentComponent(
    modifier: Modifier = Modifier,
    title: String,
    hint: String,
    value: String,
    onValueChanged: (String) -> Unit,
    maxLength: Int?,
) = Column(
    modifier = modifier.padding(vertical = Dimens.verticalPadding),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start
) {
    // An empty title skips both the Text and its Spacer, so the field starts at the top of the
    // column.
    if (title.isNotEmpty()) {
        Text(
            text = title,
            modifier = Modifier.testTag("id_comment_component_title"),
            color = colorResource(id = R.color.title_text),
            style = AppTypography.mediumStyle24
        )
        Spacer(modifier = Modifier.height(Dimens.spacing))
    }
    // A null maxLength means no limit; with a number, such as 200, longer text is not taken.
    // The field shows at least three lines.
    CustomTextField(
        modifier = Modifier.testTag("id_input_frame"),
        value = value,
        hint = hint,
        minLines = 3,
        onValueChange = { if (maxLength == null || it.length <= maxLength) onValueChanged(it) },
    )
}
