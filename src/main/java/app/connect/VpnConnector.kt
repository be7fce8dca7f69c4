/*
 * Chooses a server for the current account and location and selects it, when the VPN is ready and
 * enabled in settings or a connection is starting. refreshConnection runs on the IO dispatcher and
 * reads one value from each feature's flow. It returns early when nothing is enabled, when the
 * settings are not Settings.Data, or when no server is found.
 */
package app.connect

import app.server.ServerFeature
import app.settings.Settings
import app.webdata.AccountFeature
import geolocation.GeolocationFeature
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import model2.AppStatus
import vpnfeatures.VpnFeature

class VpnConnector(
    private val settingsFeature: SettingsFeature,
    private val vpnFeature: VpnFeature,
    private val serverFeature: ServerFeature,
    private val accountFeature: AccountFeature,
    private val geolocationFeature: GeolocationFeature,
) {

    public suspend fun refreshConnection(connecting: Boolean): Unit = withContext(Dispatchers.IO) {
        // The settings flag is only consulted while the VPN is ready
        val enabled = vpnFeature.state.first() is AppStatus.Ready && settingsFeature.isEnabled()
        // Passing connecting = true skips the ready-and-enabled check, so a connection being
        // started still gets a server.
        if (!enabled && !connecting) {
            return@withContext
        }

        val settingsData = settingsFeature.settings.first()?.settings as? Settings.Data
        if (settingsData == null) {
            return@withContext
        }

        // Premium accounts use findPremiumServer; others use findServer, which reads the account
        // again for its premium flag.
        val server = if (accountFeature.getAccount().first()?.hasActivePremium() == true) {
            serverFeature.findPremiumServer(
                times = geolocationFeature.countryTimeZones(),
                serverCountryCode = geolocationFeature.observeGeolocation().first()?.isoCode,
            ).first()
        } else {
            serverFeature.findServer(
                times = geolocationFeature.countryTimeZones(),
                serverCountryCode = geolocationFeature.observeGeolocation().first()?.isoCode,
                premium = accountFeature.getAccount().first()?.hasActivePremium() == true,
            ).first()
        } ?: return@withContext

        serverFeature.selectServer(server.id)
    }
}
