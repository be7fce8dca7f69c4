package ads

/** The MRAID 3 calls a creative makes on its host through the "jsBridge" object. */
interface MraidInterface {
    fun close()

    fun createCalendarEvent(eventJSON: String?)

    fun expand()

    fun expand(use_custom_close: String?)

    fun getCurrentAppOrientation(): String

    fun getCurrentPosition(): String

    fun getDefaultPosition(): String

    fun getLocation(): String

    fun getMaxSize(): String

    fun getPlacementType(): String?

    fun getScreenSize(): String

    fun javaScriptCallback(url: String?, expectedResult: String, eventId: String)

    fun onOrientationPropertiesChanged(properties: String?)

    fun open(url: String?)

    fun playVideo(url: String?)

    fun resize()

    fun shouldUseCustomClose(shouldUseCustomClose: String)

    fun storePicture(url: String?)

    fun supports(feature: String): Boolean

    fun unload()

    /** MRAID view states, as the creative reads them. */
    enum class ViewState(val value: String) {
        LOADING("loading"),
        DEFAULT("default"),
        EXPANDED("expanded"),
        RESIZED("resized"),
        HIDDEN("hidden"),
    }
}
