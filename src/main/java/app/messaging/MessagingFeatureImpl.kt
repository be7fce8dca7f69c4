/*
 * Keeps the device's Firebase push token registered with the backend, together with the device's
 * geo code and language. refreshFromStart resets the retry budget and calls refresh. refresh runs
 * one IO coroutine at a time, reads geo and token, and compares them with the PushPersistent
 * record in pushStorage. It calls sendToken only when something differs. sendToken registers or
 * refreshes the token through TokenClient and, on success, saves the new record for the next
 * comparison; failed sends retry after a delay while retryCount lasts.
 */
package app.messaging

import geolocation.GeolocationFeature
import app.logging.Crashlytics
import app.messaging.api.MessagingFeature
import app.push.PushStorage
import app.push.models.AddTokenBody
import app.push.models.RefreshTokenBody
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import java.util.Locale
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import push.persistent.PushPersistent
import pushtoken.TokenClient

class MessagingFeatureImpl(
  private val pushApi: TokenClient,
  private val pushStorage: PushStorage,
  private val geolocationFeature: GeolocationFeature
) : MessagingFeature {

  private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO)
  /**
   * Retries left after a failed send. refreshFromStart resets it to 5 and each retry decrements
   * it, so one start makes at most 6 send attempts.
   */
  private var retryCount: Int = 5
  /**
   * Wait before a retry: 300_000 ms is 5 minutes.
   */
  private val refreshTimeoutMs: Long = 300_000L
  private var refreshJob: Job? = null

  override fun refreshFromStart(token: String?) {
    // Refresh is skipped when the country passes isRussiaOrOman; a null country lets it proceed.
    if (geolocationFeature.getCountry()?.isRussiaOrOman() == true) {
      log("|__ \uD83D\uDED1 STOP INVOKE REFRESH FROM START POSITION VIA TIMEZONE RU or OM")
      return
    }

    log("|__ INVOKE REFRESH FROM START POSITION")

    retryCount = 5

    refresh(token)
  }

  override suspend fun removeAllData() {
    log("        |____ REMOVE ALL STORED DATA")
    pushStorage.clear()
  }

  private fun refresh(currentToken: String?) {
    log("|____ REFRESH")

    // Only one refresh runs at a time: the previous job is cancelled before a new one starts.
    refreshJob?.cancel()
    refreshJob = scope.launch {
      // Waits for the first geolocation value; with no value or no isoCode the refresh ends
      // without sending or retrying.
      val geo = geolocationFeature.observeGeolocation().first()?.isoCode ?: return@launch

      // A token passed in by the caller wins; otherwise Firebase is asked, and a failed task gives
      // null, which ends the flow without a retry.
      val newToken = currentToken ?: awaitTokenTask(FirebaseMessaging.getInstance().token)

      if (newToken == null) {
        return@launch
      }

      val activeToken = pushStorage.get().first()
      val activeTokenStr = activeToken?.activeToken

      log("    |____ active token = $activeToken")
      log("    |____ new token = $newToken")

      val geoChanged = geo != activeToken?.geo
      val localeChanged = Locale.getDefault().language != activeToken?.locale

      // Sends only when token, geo or language differs from the stored record; with no record,
      // activeTokenStr is null, so any token counts as new.
      if (activeTokenStr == newToken && geoChanged.not() && localeChanged.not()) {
        log("    |____ We don't have any new tokens or locale or geo >> Finish flow")
        return@launch
      }

      val saveSuccess = sendToken(newToken, activeTokenStr, geo)

      if (saveSuccess.not()) {
        log("    |____ Something went wrong with server data, counts to restart = $retryCount")
        if (retryCount == 0) {
          return@launch
        }

        // The retry passes newToken in, so it skips the Firebase lookup; the count reaches 0 after
        // five retries.
        delay(refreshTimeoutMs)
        retryCount--
        refresh(newToken)
      }
    }
  }

  /**
   * Returns true only when the call returned a body whose status is not false and the record was
   * saved; runCatching turns exceptions from the API into false.
   */
  private suspend fun sendToken(newToken: String, activeToken: String?, geo: String): Boolean {
    val locale = Locale.getDefault().language
    log("        |____ start sending new token")
    val response = runCatching {
      if (activeToken == null) {
        log("        |____ Call >> Add new token")
        pushApi.registerToken(
          AddTokenBody(
            deviceToken = newToken,
            locale = locale.lowercase(Locale.ROOT),
            geoTag = geo.lowercase(Locale.ROOT)
          )
        )
      } else {
        log("        |____ Call >> Update geoTag or locale")
        // A token equal to the stored one means refresh got here because geo or language changed,
        // so stored data is cleared and the token registered again with the new values.
        if (newToken == activeToken) {
          removeAllData()
          pushApi.registerToken(
            AddTokenBody(
              deviceToken = activeToken,
              locale = locale.lowercase(Locale.ROOT),
              geoTag = geo.lowercase(Locale.ROOT)
            )
          )
        } else {
          // A different token replaces the stored one on the server, and both old and new are
          // sent.
          log("        |____ Call >> Refresh previous token")
          pushApi.refreshToken(
            RefreshTokenBody(
              newToken = newToken,
              oldToken = activeToken,
              locale = locale.lowercase(Locale.ROOT),
              geoTag = geo.lowercase(Locale.ROOT)
            )
          )
        }
      }
    }

    val body = response.getOrNull()
    log("        |____ Call result = ${if (response.isSuccess) body else false}")

    if (body == null || body.status == false) {
      return false
    }

    log("        |____ Save new active token in Database = $newToken")
    // Locale and geo are saved as read, not lowercased, which matches how refresh compares them.
    pushStorage.save(
      PushPersistent(
        activeToken = newToken,
        locale = locale,
        geo = geo
      )
    )
    return true
  }

  private fun log(message: String) {
    Crashlytics.logDebug("MessagingFeatureImpl", message)
  }

  private suspend fun awaitTokenTask(task: Task<String>): String? {
    // Suspends until the Task completes; TokenCompleteListener resumes with the token, or with
    // null on failure.
    return suspendCoroutine { cont ->
      task.addOnCompleteListener(
        TokenCompleteListener(cont)
      )
    }
  }

  private class TokenCompleteListener(private val cont: Continuation<String?>) : OnCompleteListener<String> {
    override fun onComplete(it: Task<String>) {
      if (it.isSuccessful) {
        cont.resume(it.result)
      } else {
        cont.resume(null)
      }
    }
  }

  companion object
}
