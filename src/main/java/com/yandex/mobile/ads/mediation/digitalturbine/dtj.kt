/*
 * Implements a_2; each a() call wraps the same lazily created dte in a new dti.
 */
package com.yandex.mobile.ads.mediation.digitalturbine

class dtj : a_2 {
    private val a by lazy { dte() }
    override fun a(): dti =
        dti(a)
}
