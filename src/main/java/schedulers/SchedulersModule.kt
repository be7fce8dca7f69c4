/*
 * An empty Koin module, so loading it registers no definitions.
 */
package schedulers

import org.koin.dsl.module

val schedulersModule = module {
}
