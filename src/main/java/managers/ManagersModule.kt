/*
 * Koin bindings: ConsentManager gets the Application and is shared like CredentialStore, while
 * WebDataCleaner is rebuilt per lookup.
 */
package managers

import app.ads.ConsentManager
import app.webdata.WebDataCleaner
import credentials.CredentialStore
import org.koin.android.ext.koin.androidApplication
import org.koin.core.module.dsl.factoryOf
import org.koin.dsl.module

val managersModule = module {
    single { ConsentManager(androidApplication()) }
    single { CredentialStore() }
    factoryOf(::WebDataCleaner)
}
