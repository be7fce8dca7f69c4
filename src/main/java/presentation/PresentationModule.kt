package presentation

import org.koin.dsl.module

val presentationModule = module {
    // includes(di2.appModule): joined when it compiles
}
