/*
 * A Koin module that adds no bindings of its own beyond one included module.
 */
package support

import org.koin.dsl.module

val supportModule = module {
    includes(app.di7.appModule)
}
