package app.event

import ads.core.LoadResult

/**
 * Maps an ad load result to the banner status of the view state.
 *
 * Nothing changes while the banner is disabled. Failed loads and no-fill keep a banner
 * that is already shown successfully and report an error otherwise.
 */
internal class ConnectionResultCoroutine(
    private val viewModel: HomeViewModel
) : suspend (LoadResult) -> Unit {

    override suspend fun invoke(result: LoadResult) {
        val currentBannerStatus = viewModel.viewState.value.state.bannerStatus
        // Disabled is never left here: no load result can change it.
        if (currentBannerStatus == BannerStatus.Disabled) return

        val status = when (result) {
            LoadResult.LoadedSuccess -> BannerStatus.Success
            is LoadResult.LoadedFailed -> {
                // A failed load after a successful one keeps Success; otherwise it becomes Error.
                if (viewModel.viewState.value.state.bannerStatus != BannerStatus.Success) BannerStatus.Error else BannerStatus.Success
            }
            LoadResult.NoFill -> {
                // No-fill follows the same rule as a failed load.
                if (viewModel.viewState.value.state.bannerStatus != BannerStatus.Success) BannerStatus.Error else BannerStatus.Success
            }
            // Render errors always give Error, even over an earlier Success.
            LoadResult.RenderError -> BannerStatus.Error
        }
        viewModel.updateStateVariant { state ->
            state.copy(bannerStatus = status)
        }
    }
}
