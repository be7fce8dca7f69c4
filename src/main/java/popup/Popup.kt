package popup

import geo.CountryCode

/**
 * One pop-up the backend (or the remote-config key popup_info_ru) lists. Ids of kind, position and trigger the
 * app does not know map to null, and such a pop-up is never displayed.
 */
data class Popup(
    val id: String,
    val kind: Kind?,
    val position: Position?,
    val trigger: Trigger?,
    val name: String,
    val translation: Translation,
    val fallbackTranslation: Translation,
) {

    /** Which countries the pop-up is meant for. */
    enum class Kind(val id: Int) {
        ALL(1),
        RUSSIA(2),
        NOT_RUSSIA(3);

        fun isFor(isoCode: String): Boolean {
            val isRussia = isoCode.equals(CountryCode.Russia.code, ignoreCase = true)
            return when (this) {
                ALL -> true
                RUSSIA -> isRussia
                NOT_RUSSIA -> !isRussia
            }
        }

        companion object {
            fun fromId(id: Int): Kind? = entries.firstOrNull { it.id == id }
        }
    }

    /** Where on the screen the pop-up stands. */
    enum class Position(val id: Int) {
        CENTER(1),
        BOTTOM(2);

        companion object {
            fun fromId(id: Int): Position? = entries.firstOrNull { it.id == id }
        }
    }

    /** When the pop-up is shown: on the app's first run only, or when the app asks at that moment. */
    enum class Trigger(val id: Int) {
        FIRST_RUN(1),
        APP_START(2);

        companion object {
            fun fromId(id: Int): Trigger? = entries.firstOrNull { it.id == id }
        }
    }

    data class Translation(
        val title: String,
        val description: String,
        val buttonUrl: String?,
        val buttonText: String?,
    )

    /**
     * A pop-up is displayed once: not when [shown] (the id saved at the last display) is its own id, only for the
     * country [isoCode] its kind is meant for, and only at its [Trigger] (a first-run pop-up on the first run).
     */
    fun isDisplayable(shown: String?, isFirstRun: Boolean, trigger: Trigger, isoCode: String): Boolean {
        if (id == shown) return false
        if (kind?.isFor(isoCode) != true) return false
        return when (this.trigger) {
            null -> false
            Trigger.FIRST_RUN -> isFirstRun
            else -> this.trigger == trigger
        }
    }

    /** The translation the list carries for the asked language (Russian in popup_info_ru). */
    fun russianTranslation(): Translation = translation

    /** The English one, the list's fallback. */
    fun englishTranslation(): Translation = fallbackTranslation
}
