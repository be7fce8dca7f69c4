/*
 * Each read of instance2 calls f.l() again; the Popup receiver is not used.
 */
package app.util2

import o2.f

val Popup.instance2: f
    get() {
        return f.l()
    }
