package app.config.url

import storage.PreferencesStorage

/**
 * Stored flag telling whether responses go through Telegraph; defaults to `true`.
 */
class TelegraphResponseFlag(private val preferencesStorage: PreferencesStorage) {

    companion object {
        private const val KEY_CONDITION = "UseTelegraphResponseProvider.KEY_CONDITION"
        private const val DEFAULT_CONDITION = true
    }

    /**
     * A constant that does not depend on what is stored.
     */
    val defaultUseTelegraphResponse: Boolean? get() = DEFAULT_CONDITION

    /**
     * Declared Boolean? even though the default is true, so readers still have to handle null.
     */
    val useTelegraphResponse: Boolean?
        get() = preferencesStorage.getBoolean(KEY_CONDITION, DEFAULT_CONDITION)
}
