/*
 * Defines a closed set of user actions that carry no parameters, each a singleton data object, so
 * a when expression over UserAction can cover every case without an else branch.
 */
package app.home2

/**
 * Because the class is sealed, each subclass must sit in this package and module, and adding an
 * object makes each exhaustive when fail to compile until it handles the new case.
 */
sealed class UserAction {
    /**
     * Data objects have no fields, so two references to one action are equal, and toString returns
     * the bare object name.
     */
    data object OpenGuideSheet : UserAction()
    data object CloseGuideSheet : UserAction()

    data object OpenFaq : UserAction()

    data object OpenUploadWithFile : UserAction()

    data object OpenWebsiteLink : UserAction()
    data object OpenTelegramBotLink : UserAction()
    data object OnOpenSupportEmail : UserAction()
    data object OnSupportClick : UserAction()

    data object CloseFilePicker : UserAction()

    data object OpenFilePicker : UserAction()

    data object CloseConnectionErrorPopup : UserAction()

    data object ClosePopup : UserAction()

    data object DownloadNewVersion : UserAction()
    data object CloseDownloadPopup : UserAction()

    data object ProcessingRateAppSheetRequested : UserAction()

    data object OnCloseBuyNewConfig : UserAction()
    data object OnCloseSetUsernamePasswordSheet : UserAction()
    data object OnOpenSetUrlConfigSheet : UserAction()
    data object OnCloseSetUrlConfigSheet : UserAction()

    data object OpenBuyNewConfig: UserAction()

    data object RemoveConfigMenu: UserAction()
    data object RemoveConfig: UserAction()
    data object RenameConfigMenu: UserAction()
    data object OnCloseConfigRemoving: UserAction()
    data object OnCloseErrorPopup: UserAction()
    data object CloseApp: UserAction()
}
