/*
 * A Koin module with no definitions, so loading it adds nothing.
 */
package connect

import org.koin.dsl.module

val connectModule = module {
}
