package app.ticket

import android.os.Build
import device.DeviceInfoSource
import network.client.entity.FaqRequest

/**
 * The device string comes from the running OS release, not from DeviceInfoSource.
 */
internal fun DeviceInfoSource.toTicketRequest(): FaqRequest =
    FaqRequest(
        correlationId = this.correlationId,
        locale = this.locale,
        appLocale = this.appLocale,
        appInfo = "Ticket: Android",
        deviceInfo = "Android ${Build.VERSION.RELEASE}",
    )
