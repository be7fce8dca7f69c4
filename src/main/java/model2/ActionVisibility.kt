/*
 * Maps the integer codes 0 to 3 to action visibility levels, and fromValue turns a stored code
 * back into its level.
 */
package model2

enum class ActionVisibility(val value: Int) {
    VISIBLE(0),
    VISIBLE_PREMIUM(1),
    VISIBLE_FREE(2),
    NOT_VISIBLE(3);

    companion object {
        /**
         * For example, 2 gives VISIBLE_FREE, while 7 or -1 throws a RuntimeException.
         */
        fun fromValue(value: Int): ActionVisibility {
            return when (value) {
                0 -> VISIBLE
                1 -> VISIBLE_PREMIUM
                2 -> VISIBLE_FREE
                3 -> NOT_VISIBLE
                else -> throw RuntimeException("ActionVisibility in VpnGlobalConfig is required")
            }
        }
    }
}
