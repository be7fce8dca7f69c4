/*
 * Shows the protocol sheet on a started MainActivity, recreates the activity as a rotation would,
 * and checks that no fragment tagged protocols is left afterwards.
 */
package app.welvalin

import com.brivofen.MainActivity
import host.LocalHost
import kotlinx.collections.immutable.persistentListOf
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import testing.AppTest

class ProtocolListSheetTest : AppTest() {
    @Test
    fun aRotationWhileTheSheetIsShownRecreatesTheAppAndClosesTheSheet() {
        val start = Robolectric.buildActivity(MainActivity::class.java).setup().also { launched += it }
        LocalHost.settle(2)
        ProtocolListSheet(persistentListOf(), {}, {}, false).show(start.get().supportFragmentManager, "protocols")
        // Idling runs the pending show transaction, so the sheet exists before the recreation.
        ShadowLooper.idleMainLooper()
        start.recreate()
        LocalHost.settle(1)
        assertNull(start.get().supportFragmentManager.findFragmentByTag("protocols"))
    }
}
