/*
 * Immutable display data for one location entry, with a resource-based title and a selection flag.
 */
package app.settings

internal data class LocationsUiEntity(
    val id: String,
    val titleResId: Int,
    val isSelected: Boolean,
    val testId: String
)
