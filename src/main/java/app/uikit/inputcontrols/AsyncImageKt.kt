/*
 * Shows an image that Coil loads from whatever data it is given. The painter is remembered across
 * recompositions, and the image has no content description.
 */
package app.uikit.inputcontrols

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import coil.compose.rememberAsyncImagePainter

@Composable
internal fun AsyncImage(modifier: Modifier = Modifier, data: Any) {
    // The painter comes from rememberAsyncImagePainter(data).
    val painter = rememberAsyncImagePainter(data)
    Image(
        painter = painter,
        modifier = modifier,
        contentDescription = null
    )
}
