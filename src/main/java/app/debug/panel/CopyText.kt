/*
 * Renders a copy icon that, when tapped, puts the given text on the system clipboard and shows a
 * short confirming toast. The clipboard manager and context are read from composition locals while
 * composing and are captured by the click lambda. This is needed because the helper runs later,
 * outside composition, where those locals cannot be read.
 */
package app.debug.panel

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import app.theme.Dimens
import com.freevpnplanet.feature.debug.panel.R

@Composable
fun copyText(textToCopy: String) {
    val clipboardManager: ClipboardManager = LocalClipboardManager.current
    val context = LocalContext.current
    Icon(
        painter = painterResource(R.drawable.ic_copy),
        contentDescription = null,
        modifier = Modifier
            .size(Dimens.iconSize())
            .clickable { copyToClipboardAndToast(clipboardManager, textToCopy, context) }
    )
}

private fun copyToClipboardAndToast(
    clipboardManager: ClipboardManager,
    textToCopy: String,
    context: Context
) {
    // The clipboard manager takes annotated text, so the plain string is wrapped with no styling
    // added.
    clipboardManager.setText(AnnotatedString(textToCopy))
    Toast.makeText(context, "Copied to clipboard", Toast.LENGTH_SHORT).show()
}
