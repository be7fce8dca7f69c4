/*
 * Serializable template item for an ad choices overlay, holding a URL and a button type that
 * defaults to the overlay kind; equality, hashing and text form all use exactly these two fields.
 */
package ads.scene

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("AdChoicesOverlay")
class AdChoicesOverlayProps(
	@SerialName("type")
	override val type: ButtonType? = ButtonType.AD_CHOICES_OVERLAY,
	@SerialName("url")
	val url: String,
) : TemplateItem() {
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is AdChoicesOverlayProps) return false
	
		if (type != other.type) return false
		if (url != other.url) return false
	
		return true
	}
	
	
	override fun hashCode(): Int {
		// A null type hashes as 0, staying consistent with equals.
		var result = type?.hashCode() ?: 0
		result = 31 * result + url.hashCode()
		return result
	}
	
	override fun toString(): String {
		return "AdChoicesOverlayProps(type=$type, url=$url)"
	}
}
