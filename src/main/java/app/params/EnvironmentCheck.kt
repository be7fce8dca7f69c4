package app.params

object EnvironmentCheck {
    fun devOrLocal(): Boolean = AppEnvironment2.getName() == "dev" || AppEnvironment2.getName() == "local"
}
