package managers

import app.ads.ConsentManager
import credentials.CredentialStore
import org.koin.android.ext.koin.androidApplication
import org.koin.dsl.module

val managersModule = module {
    single { ConsentManager(androidApplication()) }
    single { CredentialStore() }
}
