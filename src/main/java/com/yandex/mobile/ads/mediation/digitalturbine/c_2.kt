/*
 * Singleton that holds one shared instance each of dte, dtj, dtq and dtd, plus a lazily created
 * dtk returned as d.
 */
package com.yandex.mobile.ads.mediation.digitalturbine

object c_2 {
    private val a: dte = dte()
    private val b: dtj = dtj()
    private val c: dtq = dtq()
    private val d: dtd = dtd()
    private val e: d by lazy {
        dtk()
    }

    fun a(): dtd = d

    fun b(): dte = a

    fun c(): dtj = b

    fun d(): d = e

    fun e(): dtq = c
}
