/*
 * Shows an interstitial's AdViews full screen in a separate activity. show parks the views and
 * params in companion fields and starts the activity, and onCreate takes and clears them, so each
 * show is used by one instance only. While the instance lives, current lets switchScene and close
 * reach it from outside, and onDestroy reports the close through the params' events.
 */
package com.solrivia.mobile.interstitialads

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import ads.AdView
import java.lang.ref.WeakReference

/**
 * The full-screen window of an interstitial: shows the loaded scenes one at a time. The scenes
 * are views, so they are handed over in memory, not through the intent.
 */
class InterstitialAdActivity : ComponentActivity() {

    data class Params(
        val preventSystemClose: Boolean?,
        val backgroundColor: Int?,
        val events: AdDialog.ShowEvents,
    )

    private lateinit var container: FrameLayout
    private var views: List<AdView> = emptyList()
    private var params: Params? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val pendingViews = pending
        val pendingParams = pendingParams
        // Recreated without a pending show (the process came back): nothing to show.
        if (pendingViews.isNullOrEmpty() || pendingParams == null) {
            finish()
            return
        }
        views = pendingViews
        params = pendingParams
        // Clearing the hand-off means a later recreation of this activity finds nothing and
        // finishes.
        pending = null
        Companion.pendingParams = null
        // Held weakly so the companion does not keep a finished activity alive.
        current = WeakReference(this)

        container = FrameLayout(this)
        container.setBackgroundColor(pendingParams.backgroundColor ?: Color.BLACK)
        setContentView(container)
        views.forEach { view -> view.onCloseClick = { finish() } }
        // The callback is enabled only when preventSystemClose is true. In that case it swallows
        // Back; otherwise the system default finishes the activity.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(pendingParams.preventSystemClose == true) {
            override fun handleOnBackPressed() {
                // The system close is held back; the ad's own close button closes it.
            }
        })
        showScene(0)
        pendingParams.events.onDisplayed?.invoke()
    }

    private fun showScene(index: Int) {
        val view = views.getOrNull(index) ?: return
        container.removeAllViews()
        (view.parent as? ViewGroup)?.removeView(view)
        container.addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the reference only if a newer instance has not already replaced it.
        if (current?.get() === this) current = null
        // An instance that finished early in onCreate never set container or params, so it reports
        // no close.
        if (::container.isInitialized) container.removeAllViews()
        params?.events?.onDialogClose?.invoke()
    }

    companion object {
        private var pending: List<AdView>? = null
        private var pendingParams: Params? = null
        private var current: WeakReference<InterstitialAdActivity>? = null

        fun show(context: Context, views: List<AdView>, params: Params) {
            pending = views
            pendingParams = params
            try {
                // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start this activity.
                context.startActivity(
                    Intent(context, InterstitialAdActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                )
            } catch (e: RuntimeException) {
                // A failed start clears the hand-off so that a later onCreate does not pick up
                // these views.
                pending = null
                pendingParams = null
                params.events.onError?.invoke(e.message ?: "unable to open the ad")
            }
        }

        fun switchScene(sceneIndex: Int) {
            current?.get()?.showScene(sceneIndex)
        }

        fun close() {
            current?.get()?.finish()
        }
    }
}
