/*
 * One protocol entry with an id, display title and selection flag.
 */
package app.event

data class ProtocolItem(
    val id: String,
    val title: String,
    val isSelected: Boolean,
) {

}
