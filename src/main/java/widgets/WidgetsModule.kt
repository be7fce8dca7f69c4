/*
 * A Koin module that only includes one other module's bindings.
 */
package widgets

import org.koin.dsl.module

val widgetsModule = module {
    includes(app.di5.getModule())
}
