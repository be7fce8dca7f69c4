/*
 * Renders the home-screen banner slot in Compose. When the banner is disabled, flagged off or
 * hidden, only navigation-bar spacing is left. Otherwise a box sized per device type hosts the
 * supplied FrameLayout, and until the status is Success a clickable stub image sits over it. A
 * disposable effect hands BannerLoader load and stop callbacks built from the parameters, so
 * loading follows ON_RESUME and stopping follows the effect leaving composition.
 */
package home.banner

import android.widget.FrameLayout
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.event.BannerStatus
import app.logging.Crashlytics as AppLogger
import com.vpnplanet.free.uikit.R
import config.BannerFlags
import app.uikit.testing.testTag as testId
import ui.utils.isTabletBySmallestWidth
import ui.utils.WindowType

@Composable
fun BannerView(
    modifier: Modifier = Modifier,
    bannerStatus: BannerStatus,
    stubVariant: Int,
    hideBanner: Boolean,
    frameLayout: FrameLayout,
    adWidth: Int,
    screenWidth: Int,
    loadBanner: (FrameLayout, Int, Int) -> Unit,
    stopBanner: () -> Unit,
    goPremium: () -> Unit,
    windowType: WindowType
) {
    val owner = LocalLifecycleOwner.current
    val tag = LOG_TAG
    // Keyed on the lifecycle owner, so the loader and its started flag survive recomposition while
    // a new owner gets a fresh loader.
    val bannerLoader = remember(owner) {
        BannerLoader(
            lifecycleOwner = owner,
            scope = owner.lifecycleScope
        )
    }

    // Returning early also drops the effect below from composition, which runs its dispose and
    // stops the banner if the block is hidden after being shown.
    val showBannerBlock = bannerStatus != BannerStatus.Disabled && BannerFlags.HAS_ADVERT && !hideBanner
    if (!showBannerBlock) {
        AppLogger.logDebug(tag,"🚫 showBannerBlock = false → Spacer() shown")
        Spacer(Modifier.windowInsetsPadding(WindowInsets.navigationBars))
        return
    }

    val shouldShowStub = bannerStatus != BannerStatus.Success
    AppLogger.logDebug(tag, "🎯 Computed shouldShowStub = $shouldShowStub")
    val isTablet = isTabletBySmallestWidth()
    // On tablets the height is a fraction of screen width: a width of 800 gives 400 at Expanded
    // and 280 otherwise. On phones the width itself is passed to loadBanner. Remembered by
    // isTablet only, so a change in screenWidth or windowType alone does not recompute it.
    val desiredHeight = remember(isTablet) { if (isTablet) computeBannerHeight(screenWidth, windowType) else screenWidth }

    Box(
        modifier = modifier
            .navigationBarsPadding()
            .fillMaxWidth()
            .then(
                if (isTablet) {
                    Modifier.heightIn(max = desiredHeight.dp)
                } else {
                    // Width to height of 4:3, so the box is three quarters as tall as it is wide.
                    Modifier.aspectRatio(FORMAT_PHONE_RATIO)
                }
            ),
        contentAlignment = Alignment.TopStart
    ) {

        AppLogger.logDebug(tag, "🟢 Rendering AndroidView with banner")
        // Keyed on Unit, so it runs once while the block stays in composition and keeps the
        // callbacks, sizes and layout captured the first time.
        DisposableEffect(Unit) {
            attachObserver(
                tag = tag,
                loader = bannerLoader,
                loadBanner = loadBanner,
                frameLayout = frameLayout,
                adWidth = adWidth,
                bannerHeight = desiredHeight,
                stopBanner = stopBanner
            )
        }

        // The factory ignores its context and returns the caller's FrameLayout, so the embedded
        // view is the same instance that loadBanner receives.
        AndroidView(
            factory = { returnLayout(frameLayout, it) },
            modifier = Modifier
                .fillMaxSize()
                .testId(TEST_TAG_BANNER)
                .background(colorResource(R.color.banner_background))
        )

        // Drawn after the AndroidView inside the Box, so for any status other than Success the
        // stub covers the banner area and taps go to goPremium.
        if (shouldShowStub) {
            AppLogger.logDebug(tag, "🖼 Rendering STUB (stub=${shouldShowStub}, error=${bannerStatus == BannerStatus.Error})")
            Image(
                painter = painterResource(stubImageRes(stubVariant)),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize()
                    .clickable(onClick = goPremium)
                    .testId(TEST_TAG_STUB)
            )
        }
    }
}

private fun computeBannerHeight(
    screenWidth: Int,
    windowType: WindowType
): Int {
    val ratio = when (windowType) {
        WindowType.Expanded -> BANNER_RATIO_EXPANDED
        WindowType.Medium, WindowType.Compact -> BANNER_RATIO_DEFAULT
    }
    // toInt truncates toward zero, so 801 times 0.35, which is 280.35, becomes 280.
    return (screenWidth * ratio).toInt()
}

private fun returnLayout(
    frameLayout: FrameLayout,
    context: android.content.Context
): FrameLayout {
    return frameLayout
}

/**
 * Registers the load and stop actions with the loader and wraps the returned disposer, so Compose
 * invokes it when the effect is disposed.
 */
private fun attachObserver(
    tag: String,
    loader: BannerLoader,
    loadBanner: (FrameLayout, Int, Int) -> Unit,
    frameLayout: FrameLayout,
    adWidth: Int,
    bannerHeight: Int,
    stopBanner: () -> Unit
): DisposableEffectResult {
    AppLogger.logDebug(tag, "📥 Composable active → attaching lifecycle observer")
    val dispose = loader.registerObserver(
        load = { loadBannerAction(tag, loadBanner, frameLayout, adWidth, bannerHeight) },
        stop = { stopBannerAction(tag, stopBanner) }
    )
    return BannerEffectResult(tag, dispose)
}

private fun loadBannerAction(
    tag: String,
    loadBanner: (FrameLayout, Int, Int) -> Unit,
    frameLayout: FrameLayout,
    adWidth: Int,
    bannerHeight: Int
) {
    AppLogger.logDebug(tag, "⬇️ loadBanner() will be invoked")
    loadBanner(
        frameLayout,
        adWidth,
        bannerHeight
    )
}

private fun stopBannerAction(tag: String, stopBanner: () -> Unit) {
    AppLogger.logDebug(tag, "✖ stopBanner() will be invoked")
    stopBanner()
}

/**
 * Variant 0 picks the default stub; every other value picks the alternate one.
 */
private fun stubImageRes(stubVariant: Int): Int =
    if (stubVariant == 0) R.drawable.banner_stub_default else R.drawable.banner_stub_alt

private const val LOG_TAG = "HomeScreenBanner"
private const val TEST_TAG_BANNER = "id_banner_advert"
private const val TEST_TAG_STUB = "id_banner_stub"

/**
 * Fractions of screen width used as the tablet banner height cap.
 */
private const val BANNER_RATIO_EXPANDED = 0.5f
private const val BANNER_RATIO_DEFAULT = 0.35f
private const val FORMAT_PHONE_RATIO = 4f / 3f
