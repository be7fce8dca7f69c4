/*
 * An empty Koin module, so loading it registers no definitions.
 */
package resolvers

import org.koin.dsl.module

val resolversModule = module {
}
