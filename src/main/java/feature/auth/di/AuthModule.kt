/*
 * Declares a Koin module whose one binding builds TechViewModel through Koin's viewModel factory.
 */
package feature.auth.di

import feature.tech.TechViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val authModule = module {
    viewModel { TechViewModel() }
}
