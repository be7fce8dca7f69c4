/*
 * Immutable form state for the contact screen: typed name, email and message, per-field highlight
 * flags, success sheet visibility, FAQ entries and social links.
 */
package app.contact

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf

data class ContactState(
    val name: String = "",
    val email: String = "",
    val highlightInputFieldEmail: Boolean = false,
    val message: String = "",
    val highlightInputFieldMessage: Boolean = false,
    val successSendSheetVisibility: Boolean = false,
    val questions: ImmutableList<FaqItem> = persistentListOf(),
    val availableSocialNetworks: ImmutableList<SocialNetwork> = persistentListOf()
)
