package app.params

/** The SDK's server environment: production unless a build says otherwise. */
object AppEnvironment2 {
    private const val NAME = "prod"

    fun getName(): String = NAME

    fun env(): String = NAME

    fun prodUrl(): String = "https://sdk.example/prod"

    fun devUrl(): String = "https://sdk.example/dev"
}
