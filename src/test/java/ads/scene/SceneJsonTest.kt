/*
 * Decodes a bid's scene list with the app's shared Json instance. The checks confirm three things:
 * each element's "type" field selects its concrete class, clickBrowser 1 maps to
 * RenderMode.NATIVE, and position strings map to Position values.
 */
package ads.scene

import R.JsonHolder
import com.solrivia.mobile.interstitialads.AdDialog
import org.junit.Assert.assertEquals
import org.junit.Test

class SceneJsonTest {
    @Test
    fun scenesOfABidDecodeWithTheirTemplate() {
        val json = """
            {"scenes":[{"type":"WebView","baseUrl":"https://ads.example/","html":"<html></html>","timeoutMsec":5000,
              "clickBrowser":1,
              "template":[
                {"type":"Button","action":"close","size":{"width":30,"height":30},"position":["top","right"],
                 "visibleDelayMs":5000},
                {"type":"AdChoicesOverlay","url":"https://ads.example/adchoices"}]}]}
        """.trimIndent()

        // Decoding goes through the same serializer as the ad dialog's load props, so any mismatch
        // in field names or type tags fails here.
        val props = JsonHolder.json.decodeFromString(AdDialog.LoadProps.serializer(), json)

        val scene = props.scenes!!.single() as WebViewScene
        assertEquals(RenderMode.NATIVE, scene.clickBrowser)
        assertEquals(5000L, scene.timeoutMsec)
        val button = scene.template!![0] as ButtonProps
        assertEquals(listOf(Position.TOP, Position.RIGHT), button.position)
        assertEquals(30.0, button.size?.width)
        assertEquals("https://ads.example/adchoices", (scene.template!![1] as AdChoicesOverlayProps).url)
    }
}
