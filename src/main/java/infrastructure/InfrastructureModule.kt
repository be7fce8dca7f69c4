/*
 * Koin module whose only content is the included database module definitions.
 */
package infrastructure

import org.koin.dsl.module

val infrastructureModule = module {
    includes(app.di2.databaseModule)
}
