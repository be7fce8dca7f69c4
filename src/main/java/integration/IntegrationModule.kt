/*
 * Koin module sharing one AdjustService built from a resolved dependency.
 */
package integration

import app.adjust.AdjustService
import org.koin.dsl.module

val integrationModule = module {
    single { AdjustService(get()) }
}
