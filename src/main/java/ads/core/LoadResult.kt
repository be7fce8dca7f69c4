package ads.core

/**
 * Outcome of an ad load; each case is a stateless singleton.
 */
sealed interface LoadResult {
    data object LoadedFailed : LoadResult

    data object LoadedSuccess : LoadResult

    data object NoFill : LoadResult

    data object RenderError : LoadResult
}
