/*
 * Receives Firebase Cloud Messaging callbacks for the app. A new registration token is passed to
 * the injected MessagingFeature through refreshFromStart. An incoming message is shown as a local
 * notification, using its notification title and body, but only when POST_NOTIFICATIONS is
 * granted.
 */
package com.brivofen.services.push

import app.messaging.api.MessagingFeature
import activity.ActivityClassSource
import app.messaging.NotificationHelper
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MessagingService : FirebaseMessagingService(), KoinComponent {

    /**
     * Koin resolves both dependencies lazily on first access, so they must be registered in the
     * Koin graph before the first callback arrives.
     */
    private val messagingFeature: MessagingFeature by inject()
    private val activityClassSource: ActivityClassSource by inject()

    override fun onNewToken(newToken: String) {
        messagingFeature.refreshFromStart(newToken)
    }

    override fun onMessageReceived(message: RemoteMessage) {

        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Without the notification permission nothing is shown.
        } else {

            // A new helper is built for each message. A message without a notification payload
            // still reaches show, with an empty title and empty text.
            NotificationHelper(
                context = this,
                activityClassSource
            ).show(
                title = message.notification?.title.orEmpty(),
                text = message.notification?.body.orEmpty()
            )
        }
    }
}
