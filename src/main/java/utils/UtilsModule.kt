/*
 * A Koin module whose whole content is one included module.
 */
package utils

import org.koin.dsl.module

val utilsModule = module {
    includes(app.di10.module)
}
