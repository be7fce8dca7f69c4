/*
 * An empty Koin module: loading it registers no definitions at all.
 */
package mappers

import org.koin.dsl.module

val mappersModule = module {
}
