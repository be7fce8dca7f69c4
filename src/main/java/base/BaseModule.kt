/*
 * A Koin module of singletons: each definition is built once, on first request, and get() fills
 * each argument from the container by type.
 */
package base

import app.crypto.JsonConfigurer
import app.network.ApiClient
import app.network.AuthSession
import app.network.GeolocationService
import app.network.PopupService
import app.network.request.ServerListLoader
import kotlinx.serialization.json.Json
import org.koin.android.ext.koin.androidApplication
import org.koin.dsl.module

/**
 * The app's JSON settings and the HTTP clients every backend call goes through.
 */
val baseModule = module {
    single { Json(builderAction = JsonConfigurer) }
    // The fourth argument is the Android Application taken from the Koin context.
    single { AuthSession(get(), get(), get(), androidApplication(), get(), get()) }
    single { ApiClient(get(), get()) }
    single { GeolocationService(get(), get()) }
    single { ServerListLoader(get()) }
    single { PopupService(get(), get()) }
}
