/*
 * Defines a contract for an ad dialog: load builds serializable scenes and wires per-scene
 * callbacks into a LoadResult, show displays what was loaded with its own callbacks, and dismiss
 * closes it. Callers load before show.
 */
package com.solrivia.mobile.interstitialads

import ads.scene.BaseScene
import ads.scene.Color2
import kotlinx.serialization.Serializable

interface AdDialog {
    @Serializable
    data class LoadProps(
        val scenes: List<BaseScene>? = null
    )

    @Serializable
    data class ShowProps(
        val preventSystemClose: Boolean? = true,
        val backgroundColor: Color2? = null,
    )

    /**
     * Each callback is optional, and sceneIndex identifies which loaded scene raised the event.
     */
    data class Events(
        val onClick: ((sceneIndex: Int, elementIndex: Int) -> Unit)?,
        val onWebViewClick: ((sceneIndex: Int, url: String) -> Unit)?,
        val onError: ((sceneIndex: Int, error: String) -> Unit)?,
    )

    sealed class LoadResult
    object Loaded : LoadResult()
    data class LoadFailure(val error: String) : LoadResult()

    suspend fun load(props: LoadProps, events: Events): LoadResult
    fun switchScene(sceneIndex: Int)

    data class ShowEvents(
        val onDialogClose: (() -> Unit)?,
        val onDisplayed: (() -> Unit)?,
        val onError: ((error: String) -> Unit)?
    )

    fun show(props: ShowProps, events: ShowEvents)

    fun dismiss()
}
