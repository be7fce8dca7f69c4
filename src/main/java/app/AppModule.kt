package app

import org.koin.dsl.module

val appModule = module {
    // includes(app.di.appModule): joined when it compiles
}
