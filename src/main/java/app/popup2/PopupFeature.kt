package app.popup2

import popup.Popup

/** The pop-ups PopupUseCase reads; implemented by app.popup.PopupRepository. */
interface PopupFeature {
    suspend fun fetchPopups(isHidden: Boolean, filterActive: Boolean?): List<Popup>

    fun getSavedPopupId(): String?

    fun saveShownPopupId(id: String)
}
