package managers

import app.ads.ConsentManager
import org.koin.android.ext.koin.androidApplication
import org.koin.dsl.module

val managersModule = module {
    single { ConsentManager(androidApplication()) }
}
