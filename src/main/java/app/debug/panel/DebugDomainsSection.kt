/*
 * Lays out the domain settings of the debug panel as three groups of text fields and checkboxes,
 * and turns each edit into a SettingsEvent passed to onEvent. The static defaults can be edited
 * only in the CUSTOM environment. The domains from telegraph appear only while telegraph requests
 * are on, and they are read-only. The telegraph host field is enabled only while those requests
 * are on. The composable keeps no state, so each field shows what the caller passes in, and an
 * edit appears only after the caller recomposes with the new value.
 */
package app.debug.panel

import androidx.compose.runtime.Composable
import app.debug.panel2.SettingsEvent
import com.brivofen.globalconfig.build.AppEnvironment

@Composable
internal fun DebugDomainsSection(
    environment: AppEnvironment,
    domainApiDefault: String,
    domainCdnDefault: String,
    domainGeolocationDefault: String,
    domainApi: String,
    domainGeolocation: String,
    domainCdn: String,
    domainTelegraph: String,
    useTelegraphRequest: Boolean,
    useTelegraphResponse: Boolean,
    onEvent: (SettingsEvent) -> Unit,
) {
    debugSection("Static:")
    DebugTextFieldRow(
        value = domainApiDefault,
        label = "Base api domain (static)",
        enabled = environment == AppEnvironment.CUSTOM,
        onValueChange = { onEvent(SettingsEvent.DomainApiChanged(it)) },
    )
    DebugTextFieldRow(
        value = domainGeolocationDefault,
        label = "Geolocation domain (static)",
        enabled = environment == AppEnvironment.CUSTOM,
        onValueChange = { onEvent(SettingsEvent.DomainGeolocationChanged(it)) },
    )
    DebugTextFieldRow(
        value = domainCdnDefault,
        label = "Cdn domain (static)",
        enabled = environment == AppEnvironment.CUSTOM,
        onValueChange = { onEvent(SettingsEvent.DomainCdnChanged(it)) },
    )

    // When useTelegraphRequest is false this whole group is left out. No change handler is passed
    // to these fields, so they only display their values.
    if (useTelegraphRequest) {
        debugSection("From telegraph:")
        DebugTextFieldRow(
            value = domainApi,
            label = "Base api domain",
            enabled = false,
        )
        DebugTextFieldRow(
            value = domainGeolocation,
            label = "Geolocation domain",
            enabled = false,
        )
        DebugTextFieldRow(
            value = domainCdn,
            label = "Cdn domain",
            enabled = false,
        )
    }

    debugSection("Telegraph:")
    DebugTextFieldRow(
        value = domainTelegraph,
        label = "Telegraph host",
        enabled = useTelegraphRequest,
        onValueChange = { onEvent(SettingsEvent.TelegraphUrlChanged(it)) },
    )
    // Toggling this box both shows or hides the group above and enables or disables the host
    // field.
    DebugCheckboxRow(
        text = "Use telegraph request",
        checked = useTelegraphRequest,
        onCheckedChange = { onEvent(SettingsEvent.UseTelegraphRequestChanged(it)) }
    )
    DebugCheckboxRow(
        text = "Use telegraph response",
        checked = useTelegraphResponse,
        onCheckedChange = { onEvent(SettingsEvent.UseTelegraphResponseChanged(it)) }
    )
}
