package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import archetype.viewModelScopeArchetype
import option.isViewModelScopeEnabled
import org.koin.core.parameter.ParametersHolder
import platform.LabelSource
import platform.generateId
import qualifier.Definition
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.scope.Scope
import kotlin.reflect.KClass

internal class ScopedViewModelFactory(
    private val kClass: KClass<*>,
    private val scope: Scope,
    private val definition: Definition<ViewModel>?,
    private val paramsProvider: (() -> ParametersHolder?)?
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: KClass<T>, extras: CreationExtras): T {
        val params = SavedStateParams(paramsProvider, extras)
        val koin = scope.getKoin()

        // With view-model scopes disabled, the model comes straight from the given scope and no
        // scope is created or closed.
        if (!koin.options.isViewModelScopeEnabled()) {
            return scope.get(kClass, definition, params) as T
        }

        // The class name plus a generated label gives each created model its own scope id.
        val instance = modelClass.scopeId()
        val targetScope = koin.createScope(instance, TypeQualifier(modelClass), null, viewModelScopeArchetype())

        // The scope is deleted through the registered closeable when the model is cleared.
        return (targetScope.get(kClass, definition, params) as ViewModel).also {
            it.addCloseable(ScopeCloser(instance, koin))
        } as T
    }

    private fun KClass<*>.scopeId(): String =
        "${qualifiedName}-${LabelSource.generateId()}"
}
