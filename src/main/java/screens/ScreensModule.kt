package screens

import org.koin.dsl.module

val screensModule = module {
    includes(app.di6.appModule, feature.auth.di.authModule)
}
