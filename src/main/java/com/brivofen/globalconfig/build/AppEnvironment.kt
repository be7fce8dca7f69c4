/*
 * Maps a build-type name onto an environment: only exact, case-sensitive names match, and anything
 * else becomes PROD.
 */
package com.brivofen.globalconfig.build

import androidx.annotation.Keep

@Keep
enum class AppEnvironment {
    PRE_PROD,
    PROD,
    CUSTOM;

    companion object {
        fun parse(
            value: String
        ): AppEnvironment = when (value) {
            "PRE_PROD" -> PRE_PROD
            "PROD" -> PROD
            "CUSTOM" -> CUSTOM
            else -> PROD
        }
    }
}
