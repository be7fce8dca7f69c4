/*
 * An empty Koin module: loading it registers no definitions at all.
 */
package listeners

import org.koin.dsl.module

val listenersModule = module {
}
