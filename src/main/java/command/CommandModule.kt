/*
 * A Koin module with no definitions, so loading it adds nothing.
 */
package command

import org.koin.dsl.module

val commandModule = module {
}
