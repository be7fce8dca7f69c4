/*
 * An empty Koin module: loading it registers no definitions at all.
 */
package handlers

import org.koin.dsl.module

val handlersModule = module {
}
