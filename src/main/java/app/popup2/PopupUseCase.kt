/*
 * Finds the popup translation to show. Under a mutex it reads the current geolocation, fetches
 * popups with a 5-second timeout, and checks the first popup against the saved shown id, the
 * first-run flag, the trigger and the country. If the popup passes, its id is saved and its
 * Russian or English translation is returned based on the default locale language. The mutex
 * handles concurrent calls one at a time, so two callers cannot both pass the popupShown check.
 * Each failed step returns null.
 */
package app.popup2

import app.logging.Crashlytics as AppLogger
import geo.CountryCode
import geolocation.GeolocationFeature
import popup.Popup
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeout

class PopupUseCase(
    private val geolocationFeature: GeolocationFeature,
    private val popupFeature: PopupFeature,
) {

    /**
     * Set only after a fetch completes, even when it returns an empty list. A timeout or error
     * leaves it false, so a later call on this instance tries again.
     */
    private val popupShown = AtomicBoolean(false)

    private val popupMutex = Mutex()

    suspend fun resolvePopupTranslation(
        isFirstRun: Boolean,
        trigger: Popup.Trigger,
        isHidden: Boolean = false,
        filterActive: Boolean? = null,
    ): Popup.Translation? {
        // The return statements inside the lock exit resolvePopupTranslation directly, and
        // withLock releases the mutex on any exit.
        return popupMutex.withLock {
        if (popupShown.get()) {
            log("🧼 [Popup] ⏹ Skipped — already executed in this session")
            return null
        }

        log("🧼 [Popup] ▶️ Starting popup flow...")

        // first() suspends until the flow emits. A null geolocation and a null isoCode both abort.
        val geolocation = geolocationFeature.observeGeolocation().first()
        val isoCode = geolocation?.isoCode

        if (isoCode == null) {
            log("🧼 [Popup] ❌ Geolocation isoCode is null — aborting popup")
            return null
        }

        log("🧼 [Popup] 🌍 Country detected: $isoCode")

        val popups = try {
            log("🧼 [Popup] ⏳ Fetching available popups (timeout: 5000ms)...")
            // TimeoutCancellationException is a subclass of CancellationException. Its catch must
            // come before the general cancellation catch, or a timeout would be rethrown instead
            // of giving an empty list.
            val result = withTimeout(timeMillis = 5000) {
                popupFeature.fetchPopups(isHidden, filterActive)
            }
            // Marks the flow as done once fetching succeeds, even if the popup later fails the
            // display checks.
            popupShown.getAndSet(true)
            log("🧼 [Popup] ✅ Popups successfully fetched (${result.size} item(s))")
            result
        } catch (e: TimeoutCancellationException) {
            log("🧼 [Popup] ⏱ Timeout while fetching popups: ${e.message}")
            emptyList()
        } catch (e: CancellationException) {
            log("🧼 [Popup] ⚠️ Fetch cancelled: ${e.message}")
            throw e
        } catch (e: Exception) {
            log("🧼 [Popup] ❌ Unexpected error while fetching popups: ${e.message}")
            e.printStackTrace()
            emptyList()
        }

        log("🧼 [Popup] 📦 Total popups fetched: ${popups.size}")

        // --- Используем только первый попап из списка ---
        val popup = popups.firstOrNull()

        if (popup == null) {
            log("🧼 [Popup] 📭 No popup available — skipping display")
            return null
        }

        log("🧼 [Popup] 🔍 Evaluating popup display eligibility (id=${popup.id})...")
        val shouldDisplay = popup.isDisplayable(
            shown = popupFeature.getSavedPopupId(),
            isFirstRun = isFirstRun,
            trigger = trigger,
            isoCode = isoCode
        )
        log("🧼 [Popup] 📺 Should display? → $shouldDisplay")

        if (!shouldDisplay) {
            log("🧼 [Popup] 🚫 Popup doesn't meet display criteria — skipping")
            return null
        }

        // --- Сохраняем показанный попап ---
        popupFeature.saveShownPopupId(popup.id)
        log("🧼 [Popup] 💾 Popup ID saved: ${popup.id}")

        // --- Определяем локаль ---
        val lang = Locale.getDefault().language
        // The language is compared to CountryCode.Russia.code ignoring case, and any other
        // language gets the English translation.
        val translation = if (lang.equals(CountryCode.Russia.code, true)) {
            popup.russianTranslation()
                .also { log("🧼 [Popup] 🌐 Using RU translation (lang=$lang)") }
        } else {
            popup.englishTranslation()
                .also { log("🧼 [Popup] 🌐 Using EN translation (lang=$lang)") }
        }

        log("🧼 [Popup] ✅ Popup ready for display")
        return translation
        }
    }

    /**
     * Every message is sent to AppLogger.logDebug with the tag "PopupUseCase".
     */
    private fun log(message: String) {
        AppLogger.logDebug("PopupUseCase", message)
    }

    companion object

}
