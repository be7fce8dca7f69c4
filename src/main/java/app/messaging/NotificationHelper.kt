/*
 * Posts simple tappable system notifications that open the activity class given by
 * activityTypeProvider. show builds the notification, creating the channel first, then posts it
 * under a random id. Any exception is swallowed, so a failure never reaches the caller.
 */
package app.messaging

import activity.ActivityClassSource
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import com.vpnplanet.free.uikit.R
import java.util.UUID

class NotificationHelper(
  private val context: Context,
  private val activityTypeProvider: ActivityClassSource
) {

  private val notificationManager: NotificationManagerCompat = NotificationManagerCompat.from(context)

  fun show(
    title: String,
    text: String
  ) {
    try {
      val notification = buildNotification(title = title, text = text)
      postNotification(notification = notification)
    } catch (ex: Exception) {
      // Errors while showing a notification are ignored
    }
  }

  private fun postNotification(notification: Notification) {
    // A random id per call means each notification is shown separately instead of replacing an
    // earlier one.
    val notificationId = UUID.randomUUID().hashCode()
    notificationManager.notify(notificationId, notification)
  }

  private fun buildNotification(title: String, text: String): Notification {
    // Runs on every build; recreating a channel with an existing id does not reset the user's
    // settings for it.
    createNotificationChannel()

    return Notification.Builder(context, CHANNEL_ID)
      .setSmallIcon(R.drawable.ic_notification)
      .setContentTitle(title)
      .setContentText(text)
      .setAutoCancel(true)
      .setContentIntent(createContentIntent())
      .build()
  }

  private fun createContentIntent(): PendingIntent {
    val intent = Intent(context, activityTypeProvider.get())
    // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later. With request code 0
    // and FLAG_UPDATE_CURRENT, all notifications share one PendingIntent.
    val flags = PendingIntent.FLAG_UPDATE_CURRENT or
        PendingIntent.FLAG_IMMUTABLE

    return PendingIntent.getActivity(context, 0, intent, flags)
  }

  private fun createNotificationChannel() {
    val importance = NotificationManager.IMPORTANCE_DEFAULT
    // Notification channels exist only from Android 8.0 (API 26).
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val notificationChannel = NotificationChannel(CHANNEL_ID, "General Notifications", importance)
      notificationChannel.description = "Default app notifications"
      val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
      notificationManager.createNotificationChannel(notificationChannel)
    }
  }

  companion object {
    private const val CHANNEL_ID = "com.brivofen.services"
  }
}
