/*
 * Display data for one server entry; only the drawable resource is optional, defaulting to null.
 */
package app.event

import androidx.annotation.DrawableRes

data class ServerSheetItem(
    val id: Int,
    val text: String,
    @DrawableRes val loadRes: Int? = null,
    val flagResName: String,
    val isFavourite: Boolean,
    val hasAds: Boolean,
    val ipChangeAvailable: Boolean,
)
