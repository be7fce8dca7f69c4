package app.server

/**
 * Represents the type of server.
 *
 * @property value The string value representing the server type.
 */
enum class ServerType(val value: String) {
    /**
     * Represents a premium server.
     */
    PREMIUM("premium"),

    /**
     * Represents a public server.
     */
    PUBLIC("public");

    /**
     * Matching is exact and case-sensitive. Null, an empty string or "Premium" all fall back to
     * PUBLIC instead of throwing.
     */
    companion object {
        /**
         * Converts a string value to the corresponding [ServerType].
         *
         * @param value The string value to convert.
         * @return The corresponding [ServerType], or [PUBLIC] if none matches.
         */
        fun fromValue(value: String?) = entries.firstOrNull { it.value == value } ?: PUBLIC
    }
}
