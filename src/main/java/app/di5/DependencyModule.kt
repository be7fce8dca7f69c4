package app.di5

import network.ApiRequester
import app.config2.RemoteConfig
import app.popup.PopupRepository
import app.network.PopupService
import popup.PopupFacade
import app.popup.PopupSource
import app.popup2.PopupFeature
import popup.data.PopupRepositoryImpl
import repository.ConfigRepository
import storage.PreferencesStorage
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.dsl.module

/**
 * Every call returns the same module object, since it is built once into a private property.
 */
fun getModule() = module

// Each entry is registered as a factory in the root scope, so every lookup creates a new instance.
private val module =
    module {
        // The facade needs a PopupSource, which is defined below.
        val facadeDefinition: Scope.(ParametersHolder) -> PopupFacade = {
            PopupFacade(
                popup = get(PopupSource::class, null, null),
            )
        }
        factory(definition = facadeDefinition)

        // Callers ask for PopupSource and receive a PopupRepositoryImpl.
        val repositoryDefinition: Scope.(ParametersHolder) -> PopupSource = {
            PopupRepositoryImpl(
                popupApi = get(ApiRequester::class, null, null),
                preferencesStorage = get(PreferencesStorage::class, null, null),
                configRepository = get(ConfigRepository::class, null, null),
            )
        }
        factory(definition = repositoryDefinition)

        val apiDefinition: Scope.(ParametersHolder) -> ApiRequester = {
            ApiRequester(
                networkClient = get(PopupService::class, null, null),
                globalConfig = get(RemoteConfig::class, null, null)
            )
        }
        factory(definition = apiDefinition)

        // Callers ask for PopupFeature and receive a PopupRepository. Because every entry is a
        // factory, each lookup builds a new chain: PopupRepository, facade, PopupRepositoryImpl and
        // ApiRequester.
        val interactorDefinition: Scope.(ParametersHolder) -> PopupFeature = {
            PopupRepository(
                popupInteractor = get(PopupFacade::class, null, null),
            )
        }
        factory(definition = interactorDefinition)
    }
