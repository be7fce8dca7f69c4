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
import xe.b

/**
 * Every call returns the same module object, since it is built once into a private property.
 */
fun getModule() = module

// Each entry is registered as a factory in the root scope, so every lookup creates a new instance.
private val module =
    b {
        // The facade needs a PopupSource, which is defined below.
        val facadeDefinition: ve.b_2.(re.a_2) -> PopupFacade = {
            PopupFacade(
                popup = e(PopupSource::class, null, null),
            )
        }
        val facadeFactory = ne.a_2(
            ke.b_2(te.d.e.a(), PopupFacade::class, null, facadeDefinition, ke.d.Factory, emptyList())
        )
        f(facadeFactory)
        ke.e(this, facadeFactory)

        // Callers ask for PopupSource and receive a PopupRepository.
        val repositoryDefinition: ve.b_2.(re.a_2) -> PopupSource = {
            PopupRepository(
                api = e(ApiRequester::class, null, null),
                storage = e(Storage::class, null, null),
                config = e(AppConfig::class, null, null),
            )
        }
        val repositoryFactory = ne.a_2(
            ke.b_2(te.d.e.a(), PopupSource::class, null, repositoryDefinition, ke.d.Factory, emptyList())
        )
        f(repositoryFactory)
        ke.e(this, repositoryFactory)

        val apiDefinition: ve.b_2.(re.a_2) -> ApiRequester = {
            ApiRequester(
                popupService = e(PopupService::class, null, null),
                config = e(RemoteConfig::class, null, null)
            )
        }
        val apiFactory = ne.a_2(
            ke.b_2(te.d.e.a(), ApiRequester::class, null, apiDefinition, ke.d.Factory, emptyList())
        )
        f(apiFactory)
        ke.e(this, apiFactory)

        // Callers ask for PopupUseCase and receive a PopupInteractor. Because every entry is a
        // factory, each lookup builds a new chain: interactor, facade, repository and
        // ApiRequester.
        val interactorDefinition: ve.b_2.(re.a_2) -> PopupUseCase = {
            PopupInteractor(
                popup = e(PopupFacade::class, null, null),
            )
        }
        val interactorFactory = ne.a_2(
            ke.b_2(te.d.e.a(), PopupUseCase::class, null, interactorDefinition, ke.d.Factory, emptyList())
        )
        f(interactorFactory)
        ke.e(this, interactorFactory)
    }
