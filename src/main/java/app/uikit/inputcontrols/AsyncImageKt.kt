package app.uikit.inputcontrols

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import coil.compose.rememberAsyncImagePainter as a

@Composable
internal fun AsyncImage(modifier: Modifier = Modifier, data: Any) {
    // The painter comes from a(data).
    val painter = a(data)
    // The null contentDescription keeps this image out of accessibility announcements.
    Image(
        painter = painter,
        modifier = modifier,
        contentDescription = null
    )
}
