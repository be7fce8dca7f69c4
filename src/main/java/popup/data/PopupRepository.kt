package popup.data

import app.logging.Crashlytics
import app.mapping.servers.toPopupModels
import repository.ConfigRepository
import kotlinx.serialization.builtins.ListSerializer
import network.ApiRequester
import network.client.entity.PopupResponse
import app.popup.PopupSource
import popup.Popup
import storage.PreferencesStorage

/**
 * PopupRepository
 *
 * Цепочка:
 *
 * + если задан isLastCheck, сначала пытаемся взять данные из Remote Config (popup_info_ru);
 *   если их нет и isLastCheck == true — бросаем исключение,
 * + если VPN включен, пробуем получить данные из S3,
 * + если VPN выключен или прошлый путь не сработал — ещё раз пробуем S3 как запасной путь,
 * + если ничего не получилось — возвращаем пустой список.
 */
class PopupRepositoryImpl(private val popupApi: ApiRequester, private val preferencesStorage: PreferencesStorage, private val configRepository: ConfigRepository) :
    PopupSource {

    override suspend fun fetchPopupInfo(
        isVpnConnected: Boolean,
        isLastCheck: Boolean?
    ): List<Popup> {

        // Remote Config is consulted only when isLastCheck is non-null. A null value goes straight
        // to the S3 paths.
        if (isLastCheck != null) {
            // 1) RC.
            val rcRaw = configRepository.popupInfoRu
            if (!rcRaw.isNullOrBlank()) {
                // A malformed value throws out of this method, because the S3 fallbacks below do
                // not catch it.
                val rcTemplates = getJson().decodeFromString(
                    ListSerializer(PopupResponse.serializer()),
                    rcRaw
                )

                // An empty list counts as no data and falls through, the same as a blank value.
                if (rcTemplates.isNotEmpty()) {
                    Crashlytics.recordNonFatal("PopupRepository: popup info from Remote Config (popup_info_ru)")
                    return rcTemplates.toPopupModels()
                }
            }
            // On the last check, missing Remote Config data is an error rather than a reason to
            // fall back to S3.
            if (isLastCheck) {
                throw IllegalStateException("No data come from RC, will check next time")
            }
        }

        // 2) VPN включен — пробуем S3; при ошибке переходим к запасному пути.
        if (isVpnConnected) {
            // A failure here falls through to the fallback, so with VPN on, S3 can be requested
            // twice.
            try {
                val templates = popupApi.fetchPopups()
                Crashlytics.recordNonFatal("PopupRepository: popup info from S3 (VPN connected)")
                return templates.toPopupModels()
            } catch (e: Exception) {
                Crashlytics.recordNonFatal("PopupRepository: failed to fetch popup info from S3 (VPN connected) -> ${e.message}")
            }
        }

        // 3) Запасной путь: пробуем S3, даже если VPN выключен или прошлый путь не сработал.
        try {
            val templates = popupApi.fetchPopups()
            // Unlike the VPN branch, success on this path is not logged.
            return templates.toPopupModels()
        } catch (e: Exception) {
            Crashlytics.recordNonFatal("PopupRepository: failed to fetch popup info from S3 (fallback) -> ${e.message}")
        }

        // Все источники не дали данных — возвращаем пустой список.
        return emptyList()
    }

    override fun savePopupId(id: String) {
        preferencesStorage.putString(id, "PopupFeatureApi.KEY_POPUP_ID")
    }

    override fun loadPopupId(): String {
        return preferencesStorage.getString("PopupFeatureApi.KEY_POPUP_ID")
    }
}
