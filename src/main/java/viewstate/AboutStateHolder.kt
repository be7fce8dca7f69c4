package viewstate

import snackbar.SnackErrorType

/**
 * A screen's state: its content [user] plus what the screen is doing with it. [Loading] and
 * [MenuLoadedState] are drawn with a loading indicator, [Content] as is, [Error] with a snack.
 * The other names the screens use for the content holder lead to [Content].
 */
sealed class AboutStateHolder<out T>(val user: T) {

    class Loading<out T>(user: T) : AboutStateHolder<T>(user)

    class MenuLoadedState<out T>(user: T) : AboutStateHolder<T>(user)

    class Content<out T>(data: T) : AboutStateHolder<T>(data)

    class Error<out T>(
        val throwable: Throwable?,
        user: T,
        val severity: SnackErrorType = SnackErrorType.WARNING,
    ) : AboutStateHolder<T>(user)

    val data: T get() = user
    val value: T get() = user
    val content: T get() = user
    val uiState: T get() = user
    val config: T get() = user

    @get:JvmName("stateValue")
    val state: T get() = user

    fun content(): T = user
    fun state(): T = user
    fun getState(): T = user
    fun currentState(): T = user

    companion object {
        fun <T> Ready(data: T): AboutStateHolder<T> = Content(data)
        fun <T> Success(data: T): AboutStateHolder<T> = Content(data)
        fun <T> Loaded(data: T): AboutStateHolder<T> = Content(data)
        fun <T> Initial(data: T): AboutStateHolder<T> = Content(data)
        fun <T> Idle(data: T): AboutStateHolder<T> = Content(data)
    }
}
