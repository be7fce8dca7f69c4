package app.config.url

import storage.PreferencesStorage

/**
 * Stored flag telling whether requests go through Telegraph; defaults to `true`.
 */
class TelegraphRequestFlag(private val preferencesStorage: PreferencesStorage) {

    companion object {
        private const val KEY_CONDITION = "UseTelegraphRequestProvider.KEY_CONDITION"
        private const val DEFAULT_CONDITION = true
    }

    /**
     * A constant that does not depend on what is stored.
     */
    val defaultUseTelegraphRequest: Boolean? get() = DEFAULT_CONDITION

    /**
     * Declared Boolean? even though the default is true, so readers still have to handle null.
     */
    val useTelegraphRequest: Boolean?
        get() = preferencesStorage.getBoolean(KEY_CONDITION, DEFAULT_CONDITION)
}
