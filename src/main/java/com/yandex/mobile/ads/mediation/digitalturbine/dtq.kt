/*
 * Implements g_2; each a() call wraps the same lazily created dte in a new dtp.
 */
package com.yandex.mobile.ads.mediation.digitalturbine

class dtq : g_2 {
    private val a by lazy { dte() }
    override fun a(): dtp =
        dtp(a)
}
