package environment

import org.koin.dsl.module

val environmentModule = module {
    includes(app.di3.appModule)
}
