package popup

import app.popup.PopupSource

/** Passes the pop-up calls of app.popup.PopupRepository on to the source. */
class PopupFacade(
    private val popup: PopupSource,
) {

    suspend fun showPopup(isVpnConnected: Boolean, isLastCheck: Boolean?): List<Popup> = popup.fetchPopupInfo(isVpnConnected, isLastCheck)

    fun dismissPopup(id: String) = popup.savePopupId(id)

    fun getPopupMessage(): String? = popup.loadPopupId()
}
