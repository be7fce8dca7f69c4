/*
 * Koin module wiring the Telegraph chain: TelegraphFeature resolves to TelegraphFeatureImpl over
 * TelegraphUseCase, whose TelegraphRepository is TelegraphRepositoryImpl over TelegraphDataSource.
 * Every binding is a factory, so each get() builds a fresh instance.
 */
package app.di3

import datasource.TelegraphDataSource
import telegraph.TelegraphFeature
import integration.TelegraphFeatureImpl
import org.koin.dsl.module
import repository.TelegraphRepositoryImpl
import telegraph.usecase.TelegraphRepository
import telegraph.usecase.TelegraphUseCase

/**
 * Module này cung cấp các dependency cụ thể cho ứng dụng.
 */
val appModule = module {

    /** Telegraph */
    factory {
        TelegraphUseCase(
            repository = get()
        )
    }

    factory<TelegraphRepository> {
        TelegraphRepositoryImpl(
            dataSource = get(),
            remoteConfigData = get()
        )
    }

    factory {
        TelegraphDataSource(
            telegraphNetworkClient = get()
        )
    }

    factory<TelegraphFeature> {
        TelegraphFeatureImpl(
            useCase = get()
        )
    }

}
