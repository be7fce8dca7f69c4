/*
 * An empty Koin module; loading it registers no definitions.
 */
package factories

import org.koin.dsl.module

val factoriesModule = module {
}
