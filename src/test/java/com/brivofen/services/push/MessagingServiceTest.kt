package com.brivofen.services.push

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import activity.ActivityClassSource
import app.messaging.api.MessagingFeature
import com.google.firebase.messaging.RemoteMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A received push message is shown as a notification whose tap opens the activity the app names.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MessagingServiceTest {
    private val tokens = ArrayList<String?>()

    @Before
    fun setUp() {
        startKoin {
            modules(
                module {
                    single<ActivityClassSource> { object : ActivityClassSource { override fun get(): Class<*> = Activity::class.java } }
                    single<MessagingFeature> {
                        object : MessagingFeature {
                            override fun refreshFromStart(token: String?) { tokens += token }
                            override suspend fun removeAllData() = Unit
                        }
                    }
                },
            )
        }
    }

    @After
    fun tearDown() = stopKoin()

    @Test
    fun messageIsShownAndNewTokenIsPassedOn() {
        val app: Application = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val service = Robolectric.buildService(MessagingService::class.java).create().get()

        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("gcm.n.e", "1")
            putString("gcm.n.title", "Hello")
            putString("gcm.n.body", "A new server is available")
        }))
        service.onNewToken("token-2")

        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val shown = shadowOf(manager).allNotifications.single()
        assertEquals("Hello", shadowOf(shown).contentTitle)
        assertEquals("A new server is available", shadowOf(shown).contentText)
        val tap = shadowOf(shown.contentIntent).savedIntent
        assertEquals(Activity::class.java.name, tap.component!!.className)
        assertEquals(listOf<String?>("token-2"), tokens)
    }
}
