/*
 * Creates view models through Koin, passing SavedStateParams so definitions can receive a
 * SavedStateHandle. When the Koin options lack a view-model scope factory, the instance comes
 * straight from the given scope. Otherwise each creation opens a fresh scope, resolves the view
 * model there, and registers a ScopeCloser on it so that scope is deleted when the view model is
 * cleared.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.viewmodel.scope.ViewModelScopeArchetype
import org.koin.core.option.hasViewModelScopeFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.mp.KoinPlatformTools
import org.koin.mp.generateId
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.qualifier.Qualifier
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.scope.Scope
import kotlin.reflect.KClass

internal class ScopedViewModelFactory(
    private val kClass: KClass<*>,
    private val scope: Scope,
    private val definition: Qualifier?,
    private val paramsProvider: (() -> ParametersHolder?)?
) : ViewModelProvider.Factory {

    @OptIn(KoinInternalApi::class)
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: KClass<T>, extras: CreationExtras): T {
        val params = SavedStateParams(paramsProvider, extras)
        val koin = scope.getKoin()

        if (!koin.optionRegistry.hasViewModelScopeFactory()) {
            return scope.getWithParameters(kClass, definition, params) as T
        }

        // The generated suffix keeps two instances of the same class from sharing a scope id, e.g.
        // "pkg.MyViewModel-" followed by a new id each call.
        val instance = modelClass.scopeId()
        val targetScope = koin.createScope(instance, TypeQualifier(modelClass), null, ViewModelScopeArchetype)

        return (targetScope.getWithParameters(kClass, definition, params) as ViewModel).also {
            it.addCloseable(ScopeCloser(instance, koin))
        } as T
    }

    private fun KClass<*>.scopeId(): String =
        "${qualifiedName}-${KoinPlatformTools.generateId()}"
}
