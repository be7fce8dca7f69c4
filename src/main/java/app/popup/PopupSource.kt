package app.popup

import popup.Popup

/** Where the pop-ups come from and where the id of the one shown is kept; implemented by popup.data.PopupRepositoryImpl. */
interface PopupSource {
    suspend fun fetchPopupInfo(isVpnConnected: Boolean, isLastCheck: Boolean?): List<Popup>

    fun savePopupId(id: String)

    fun loadPopupId(): String
}
