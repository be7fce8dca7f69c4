/*
 * A Koin module whose only content is one included module.
 */
package stores

import org.koin.dsl.module

val storesModule = module {
    includes(app.di4.getModule())
}
