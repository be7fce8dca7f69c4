/*
 * Bundles build metadata into one immutable value. The factory is the only way to build it, since
 * the constructor is private, and it turns the flavor and build-type strings into enums.
 */
package com.brivofen.globalconfig.build

class AppBuildInfo private constructor(
    private val applicationId: String,
    val versionCode: Int,
    val versionName: String,
    val flavorBuildType: FlavorBuildType,
    val environment: AppEnvironment,
    val isDebuggable: Boolean,
    val isTestMode: Boolean,
) {
    companion object Factory {
        /**
         * Unrecognized strings never fail here: the build type falls back to PROD and the flavor
         * falls back to NODE.
         */
        fun create(
            applicationId: String,
            versionCode: Int,
            versionName: String,
            flavor: String,
            buildType: String,
            isDebuggable: Boolean,
            isTestMode: Boolean,
        ): AppBuildInfo = AppBuildInfo(
            applicationId = applicationId,
            versionCode = versionCode,
            versionName = versionName,
            flavorBuildType = FlavorBuildType.parse(flavor),
            environment = AppEnvironment.parse(buildType),
            isDebuggable = isDebuggable,
            isTestMode = isTestMode
        )
    }
}
