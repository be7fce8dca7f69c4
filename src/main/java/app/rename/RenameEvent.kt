/*
 * User actions on the rename screen: leaving it, or saving.
 */
package app.rename

sealed class RenameEvent {
    data object Back : RenameEvent()
    data object SaveClick : RenameEvent()
}
