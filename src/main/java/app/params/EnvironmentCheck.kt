package app.params

object EnvironmentCheck {
    fun devOrLocal(): Boolean = AppEnvironment2.getName() == "dev" || AppEnvironment2.getName() == "local"
}

/** Debug console output of the SDK engine is logged in dev and local environments only. */
fun isDebugLogging(): Boolean = EnvironmentCheck.devOrLocal()
