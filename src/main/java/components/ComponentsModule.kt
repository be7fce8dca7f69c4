/*
 * A Koin module with no definitions, so loading it adds nothing.
 */
package components

import org.koin.dsl.module

val componentsModule = module {
}
