/*
 * Registers EnvironmentViewModel with Koin, resolving all nine constructor arguments through
 * get().
 */
package app.di6

import app.debug.panel2.EnvironmentViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val appModule = module {
    viewModel {
        EnvironmentViewModel(get(), get(), get(), get(), get(), get(), get(), get(), get())
    }
}
