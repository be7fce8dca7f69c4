package throwable.compat

import kotlin.random.asKotlinRandom
import kotlin.random.Random
import java.lang.reflect.Method
import java.util.concurrent.ThreadLocalRandom
import java.util.regex.MatchResult

/**
 * Абстракция с операциями над исключениями и результатами сопоставления регулярных выражений.
 */
internal abstract class StackTraceMatchCreator {
    /**
     * Создает объект [MatchGroup] по результату сопоставления и строке.
     *
     * @param m Результат сопоставления регулярного выражения.
     * @param line Строка.
     * @return Созданный объект [MatchGroup].
     */
    abstract fun createMatch(m: MatchResult, line: String): MatchGroup

    /**
     * Добавляет исключение как suppressed в причину исключения,
     * если метод `addSuppressed` доступен.
     *
     * @param cause Причина исключения.
     * @param exception Исключение для добавления как suppressed.
     */
    open fun addSuppressedSafely(cause: Throwable, exception: Throwable) {
        // If addSuppressed was not found, this does nothing and the exception is silently dropped.
        SuppressionMethods.addSuppressedMethod?.invoke(cause, exception)
    }

    /**
     * Both lookups run once, on first access to this object, and are reused afterwards.
     */
    private object SuppressionMethods {
        /**
         * Метод `addSuppressed` класса `Throwable`, если доступен.
         */
        val addSuppressedMethod: Method? =
            Throwable::class.java.methods.firstOrNull {
                // Matches only the overload that takes a single Throwable. The methods array lists
                // public members, including inherited ones.
                it.name == "addSuppressed" && it.parameterTypes.singleOrNull() == Throwable::class.java
            }

        /**
         * Метод `getSuppressed` класса `Throwable`, если доступен.
         */
        val getSuppressedMethod: Method? =
            Throwable::class.java.methods.find { it.name == "getSuppressed" }
    }

    /**
     * Создает новый экземпляр [Random] поверх [ThreadLocalRandom].
     *
     * @return Созданный экземпляр [Random].
     */
    open fun createFallbackSink(): Random = ThreadLocalRandom.current().asKotlinRandom()

}
