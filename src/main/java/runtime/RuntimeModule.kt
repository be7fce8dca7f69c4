/*
 * An empty Koin module, so loading it registers no definitions.
 */
package runtime

import org.koin.dsl.module

val runtimeModule = module {
}
