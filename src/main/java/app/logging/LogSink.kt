package app.logging

/** Where the app's debug lines go; bound in Koin to [FileLogSink]. */
interface LogSink {
    fun d(tag: String, msg: String)
}
