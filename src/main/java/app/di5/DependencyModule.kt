package app.di5

import network.ApiRequester
import app.config2.RemoteConfig
import app.interactor.PopupInteractor
import app.network.PopupService
import popup.PopupFacade
import app.popup.PopupSource
import app.settings.AppConfig
import app.storage.Storage
import app.usecase.PopupUseCase
import com.brivofen.popup.PopupRepository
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

        // Callers ask for PopupSource and receive a PopupRepository.
        val repositoryDefinition: Scope.(ParametersHolder) -> PopupSource = {
            PopupRepository(
                api = get(ApiRequester::class, null, null),
                storage = get(Storage::class, null, null),
                config = get(AppConfig::class, null, null),
            )
        }
        factory(definition = repositoryDefinition)

        val apiDefinition: Scope.(ParametersHolder) -> ApiRequester = {
            ApiRequester(
                popupService = get(PopupService::class, null, null),
                config = get(RemoteConfig::class, null, null)
            )
        }
        factory(definition = apiDefinition)

        // Callers ask for PopupUseCase and receive a PopupInteractor. Because every entry is a
        // factory, each lookup builds a new chain: interactor, facade, repository and
        // ApiRequester.
        val interactorDefinition: Scope.(ParametersHolder) -> PopupUseCase = {
            PopupInteractor(
                popup = get(PopupFacade::class, null, null),
            )
        }
        factory(definition = interactorDefinition)
    }
