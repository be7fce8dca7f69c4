/*
 * Holds three test-tag strings, each empty unless the caller sets it.
 */
package app.uikit.inputcontrols

data class TestIdPack(
    val flagId: String = "",
    val titleId: String = "",
    val descriptionId: String = ""
)
