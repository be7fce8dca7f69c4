/*
 * An empty Koin module: loading it registers no definitions at all.
 */
package flows

import org.koin.dsl.module

val flowsModule = module {
}
