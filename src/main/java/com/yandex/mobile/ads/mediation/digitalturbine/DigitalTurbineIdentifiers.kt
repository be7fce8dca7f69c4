/*
 * Immutable pair of app ID and slot ID with data-class equality and copy.
 */
package com.yandex.mobile.ads.mediation.digitalturbine

data class DigitalTurbineIdentifiers(
    val appId: String,
    val slotId: String,
)
