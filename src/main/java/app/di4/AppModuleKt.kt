/*
 * Holds a single Koin module, built once, that registers singleton plain and encrypted preference
 * storages created from the Koin-supplied Context.
 */
package app.di4

import android.content.Context
import encrypted.EncryptedPreferencesStorage
import org.koin.core.module.Module
import org.koin.dsl.module
import storage.PreferencesStorage

private val module = module {
    defineModule()
}

fun getModule(): Module {
    return module
}

private fun Module.defineModule() {
    single<PreferencesStorage> { PreferencesStorage(get<Context>()) }
    single<EncryptedPreferencesStorage> { EncryptedPreferencesStorage(get<Context>()) }
}
