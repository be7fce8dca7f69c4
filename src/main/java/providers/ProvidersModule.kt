/*
 * Koin module whose only content is the module app.di11.getModule() returns.
 */
package providers

import org.koin.dsl.module

val providersModule = module {
    includes(app.di11.getModule())
}
