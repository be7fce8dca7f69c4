/*
 * Defines the two user actions the support screen sends to its view model.
 */
package app.support

sealed class SupportEvent {

    data object OpenWebsiteLink : SupportEvent()

    data object OpenTelegram : SupportEvent()
}
