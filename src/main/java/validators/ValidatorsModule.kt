/*
 * An empty Koin module: it registers no bindings at all.
 */
package validators

import org.koin.dsl.module

val validatorsModule = module {
}
