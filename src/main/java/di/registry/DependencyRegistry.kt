/*
 * Keeps one instance per class: register stores it, and resolve fetches it or throws
 * IllegalArgumentException.
 */
package di.registry

/**
 * Простой реестр зависимостей: хранит по одному экземпляру на класс.
 */
object DependencyRegistry {
    private val dependencies = mutableMapOf<Class<*>, Any>()

    fun <T : Any> register(type: Class<T>, provider: () -> T) {
        // A second registration of the same class is ignored, and its provider never runs.
        if (type !in dependencies) dependencies[type] = provider()
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> resolve(type: Class<T>): T {
        return dependencies[type] as? T
            ?: throw IllegalArgumentException("Dependency not registered: $type")
    }
}
