package app.params

/** Test ads are asked for when the publisher says so; unset, only dev and local environments ask. */
class TestModeHelper {
    fun resolveTestMode(testMode: Boolean?): Boolean = testMode ?: EnvironmentCheck.devOrLocal()
}
