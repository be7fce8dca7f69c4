/*
 * An empty Koin module: it registers no bindings at all.
 */
package workers

import org.koin.dsl.module

val workersModule = module {
}
