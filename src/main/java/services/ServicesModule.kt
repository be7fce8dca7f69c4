/*
 * Koin module that adds app.messaging.module and one shared SubscriptionsService.
 */
package services

import app.subscription.SubscriptionsService
import org.koin.dsl.module

val servicesModule = module {
    includes(app.messaging.module)
    single { SubscriptionsService(get()) }
}
