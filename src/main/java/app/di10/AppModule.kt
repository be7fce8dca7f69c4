/*
 * Koin binding: each LogSink request gets a new FileLogSink built from the Koin-provided
 * Application.
 */
package app.di10

import android.app.Application
import app.logging.FileLogSink
import app.logging.LogSink
import org.koin.dsl.module

val module = module {
    factory<LogSink> { FileLogSink(get<Application>()) }
}
