/*
 * A Koin module with no definitions, so loading it adds nothing.
 */
package common

import org.koin.dsl.module

val commonModule = module {
}
