/*
 * Classifies a flavor string into a distribution channel using case-sensitive substring checks,
 * taken in order.
 */
package com.brivofen.globalconfig.build

import androidx.annotation.Keep

@Keep
enum class FlavorBuildType {
    FREE_APK,
    PLAY_MARKET,
    AMAZON,
    HUAWEI,
    NODE;

    companion object {
        fun parse(
            flavor: String
        ): FlavorBuildType = when {
            // The first match wins, so "huaweiapk" gives HUAWEI rather than FREE_APK; with no
            // match the result is NODE.
            flavor.contains("playmarket") -> PLAY_MARKET
            flavor.contains("amazon") -> AMAZON
            flavor.contains("huawei") -> HUAWEI
            flavor.contains("apk") -> FREE_APK
            else -> NODE
        }
    }
}
