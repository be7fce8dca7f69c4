package ui.utils

import com.vpnplanet.free.uikit.R

/**
 * Turns a server's load (a share from 0.0 to 1.0) into the picture of its load bar.
 */
object IntConverter {
    fun toResource(load: Double): Int? = when {
        load < 0.0 -> null
        load < 0.4 -> R.drawable.ic_load_low
        load < 0.7 -> R.drawable.ic_load_medium
        else -> R.drawable.ic_load_high
    }
}
