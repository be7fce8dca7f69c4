/*
 * Events a screen sends when the user saves or goes back.
 */
package app.importconfig

sealed class ImportEvent {
    data object SaveClick: ImportEvent()
    data object Back: ImportEvent()
}
