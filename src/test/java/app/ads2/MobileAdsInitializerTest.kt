package app.ads2

import activity.ActivityProvider
import android.app.Application
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import org.robolectric.RuntimeEnvironment
import app.ads.ConsentManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MobileAdsInitializerTest {
    @Test
    fun consentIsGatheredOnTheResumedActivityThenMobileAdsStart() {
        val app = RuntimeEnvironment.getApplication()
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat)
        val activity = controller.setup().get()
        val consentManager = ConsentManager(app)
        val initializer = MobileAdsInitializer(
            object : ActivityProvider {
                override fun current(): AppCompatActivity = activity
            },
            app,
            consentManager,
        )
        assertFalse(consentManager.canRequestAds())

        val result = CoroutineScope(Dispatchers.Unconfined).async { initializer.initialize("203.0.113.7") }
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(result.isCompleted)
        // No consent form is needed, so none was shown; ads may now be requested.
        assertEquals(false, result.getCompleted())
        assertTrue(consentManager.canRequestAds())
    }
}
