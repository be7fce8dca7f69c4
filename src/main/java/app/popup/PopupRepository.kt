package app.popup

import popupapi.PopupSource
import popups.PopupInteractor

class PopupRepository(
    private val popupInteractor: PopupInteractor,
) : PopupSource {

    /**
     * The nullable force flag is passed through unchanged, including null.
     */
    override suspend fun showPopup(
        isLoading: Boolean,
        force: Boolean?,
    ) {
        return popupInteractor.showPopup(isLoading, force)
    }

    override fun dismissPopup(id: String) {
        popupInteractor.dismissPopup(id)
    }

    override fun getPopupMessage(): String? {
        return popupInteractor.getPopupMessage()
    }

}
