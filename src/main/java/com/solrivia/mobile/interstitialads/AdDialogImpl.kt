/*
 * Implements the dialog by turning each web-view scene into an ad view, loading it, and keeping
 * the results in scenes for show to read. show hands the successful views to
 * InterstitialAdActivity. switchScene and dismiss also go through its static calls. dismiss and
 * every failed load empty scenes, so show reports nothing loaded until another load succeeds.
 */
package com.solrivia.mobile.interstitialads

import android.content.Context
import ads.AdView
import ads.JsChannel
import ads.scene.WebViewScene
import interstitial.AdChoicesView
import ads.color.colorToInt

class AdDialogImpl(
    private val context: Context,
    private val webViewChannel: JsChannel,
) : AdDialog {

    private var scenes: List<AdView.LoadResult> = listOf()

    override suspend fun load(props: AdDialog.LoadProps, events: AdDialog.Events): AdDialog.LoadResult {
        // A null list also clears any earlier results.
        props.scenes ?: run { scenes = listOf(); return AdDialog.LoadFailure("scenes is empty") }
        var i = 0
        // Non-web-view scenes are dropped before indexing. For [other, web, web], the web scenes
        // get indexes 0 and 1.
        val results = props.scenes.filterIsInstance<WebViewScene>().map { scene ->
            val trackingId = i
            val adView: AdView = AdChoicesView(context, scene = scene, webViewChannel = webViewChannel)
            adView.onClick = { elementIndex -> events.onClick?.invoke(trackingId, elementIndex) }
            adView.onWebViewClick = { url -> events.onWebViewClick?.invoke(trackingId, url) }
            adView.onSwitchScene = ::switchScene

            i++
            val result = adView.loadAd()
            // A failed scene is reported here, but the mapping goes on and keeps its result in the
            // list.
            if (result is AdView.LoadFailure) {
                events.onError?.invoke(trackingId, result.error)
            }
            result
        }
        // The loaded scenes are kept only when the first one loaded successfully
        return when (val firstResult = results.firstOrNull()) {
            is AdView.LoadSuccess -> {
                // Later failures stay in the list, and show filters them out.
                scenes = results
                AdDialog.Loaded
            }
            is AdView.LoadFailure -> {
                scenes = listOf()
                AdDialog.LoadFailure(firstResult.error)
            }
            null -> {
                scenes = listOf()
                AdDialog.LoadFailure("scenes is empty")
            }
        }
    }

    override fun switchScene(sceneIndex: Int) {
        InterstitialAdActivity.switchScene(sceneIndex)
    }

    override fun show(props: AdDialog.ShowProps, events: AdDialog.ShowEvents) {
        if (scenes.isEmpty()) {
            events.onError?.invoke("nothing loaded")
            return
        }
        // Only successfully loaded views reach the activity.
        val views = scenes.filterIsInstance<AdView.LoadSuccess>().map { it.view }
        if (views.isNotEmpty()) {
            val params = InterstitialAdActivity.Params(
                preventSystemClose = props.preventSystemClose,
                backgroundColor = props.backgroundColor?.let { colorToInt(it) },
                events = events
            )
            InterstitialAdActivity.show(context, views, params)
        } else {
            events.onError?.invoke("nothing loaded")
        }
    }

    override fun dismiss() {
        // Clearing after closing means a later show fails until load runs again.
        InterstitialAdActivity.close()
        scenes = listOf()
    }

}
