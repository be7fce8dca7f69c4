package sources

import org.koin.dsl.module

val sourcesModule = module {
    // includes(app.di9.appModule): joined when it compiles
}
