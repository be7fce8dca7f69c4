/*
 * Adapts PopupFacade to PopupFeature by forwarding each call: fetching goes to showPopup, saving a
 * shown id to dismissPopup, and reading the saved id to getPopupMessage.
 */
package app.popup

import app.popup2.PopupFeature
import popup.Popup
import popup.PopupFacade

class PopupRepository(
    private val popupInteractor: PopupFacade,
) : PopupFeature {

    override suspend fun fetchPopups(
        isLoading: Boolean,
        force: Boolean?,
    ): List<Popup> {
        return popupInteractor.showPopup(isLoading, force)
    }

    override fun saveShownPopupId(id: String) {
        popupInteractor.dismissPopup(id)
    }

    override fun getSavedPopupId(): String? {
        return popupInteractor.getPopupMessage()
    }

}
