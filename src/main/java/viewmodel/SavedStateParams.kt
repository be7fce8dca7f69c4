/*
 * Koin parameters whose values come from the optional provider or start empty, with
 * SavedStateHandle requests answered from the creation extras.
 */
package viewmodel

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.core.parameter.ParametersHolder
import kotlin.reflect.KClass

/**
 * Parameters that also resolve a [SavedStateHandle] from the creation extras.
 */
internal class SavedStateParams(
    provider: (() -> ParametersHolder?)?,
    private val extras: CreationExtras
) : ParametersHolder(provider?.invoke()?.values?.toMutableList() ?: arrayListOf()) {

    override fun <T> getOrNull(clazz: KClass<*>): T? {
        return when (clazz) {
            // Any other type falls back to the parent lookup over the stored values.
            SavedStateHandle::class -> extras.createSavedStateHandle() as T
            else -> super.getOrNull(clazz)
        }
    }

}
