package environment

import app.network.TelegraphNetworkClient
import datasource.TelegraphDataSource
import integration.TelegraphFeatureImpl
import org.koin.dsl.module
import telegraph.TelegraphFeature

/**
 * The telegraph domains that redirect the app's base URLs by region.
 */
val environmentModule = module {
    // includes(app.di3.appModule): joined when it compiles
    single { TelegraphNetworkClient(get(), get()) }
    single { TelegraphDataSource(get()) }
    single<TelegraphFeature> { TelegraphFeatureImpl(get(), get()) }
}
