/*
 * Render modes keyed by integer codes.
 */
package ads.scene

import kotlinx.serialization.Serializable

@Serializable(BidExtClickBrowserSerializer::class)
enum class RenderMode(val code: Int) {
	DEFAULT(0),
	
	NATIVE(1),
	
	EMBEDDED(2);
	
	companion object {
		/**
		 * Null or unknown codes give null; 2 gives EMBEDDED.
		 */
		fun fromCode(code: Int?): RenderMode? = RenderMode.values().find { it.code == code }
	}
}
