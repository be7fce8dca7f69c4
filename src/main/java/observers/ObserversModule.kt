/*
 * Declares a Koin module that registers no definitions.
 */
package observers

import org.koin.dsl.module

val observersModule = module {
}
