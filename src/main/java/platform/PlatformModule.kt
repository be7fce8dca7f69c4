/*
 * Koin module that only pulls in the definitions of app.di8.appModule.
 */
package platform

import org.koin.dsl.module

val platformModule = module {
    includes(app.di8.appModule)
}
