package app.common

/**
 * A click handler of a list section: the argument is the tapped item, or null for a tap on the
 * section's header.
 */
typealias EventHandler = (Any?) -> Unit
