package ui.utils

/**
 * Size class of one window dimension.
 */
sealed class WindowType {
    data object Compact : WindowType()
    data object Medium : WindowType()
    data object Expanded : WindowType()
}
