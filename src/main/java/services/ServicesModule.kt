package services

import org.koin.dsl.module

val servicesModule = module {
    includes(app.messaging.module)
}
