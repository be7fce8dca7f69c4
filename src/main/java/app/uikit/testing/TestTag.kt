package app.uikit.testing

import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag as platformTestTag

/**
 * Tags the element for UI tests; any id is turned into its string form.
 */
fun Modifier.testTag(tag: Any): Modifier = platformTestTag(tag.toString())
