/*
 * Serializable holder for one optional jws string, with equality, hashing and text form based on
 * that field alone.
 */
package ads.scene

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.solrivia.mobile.ads.scene.BidExtAak")
class BidExtAak(
	@SerialName("jws")
	val jws: String? = null,
) {
	
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is BidExtAak) return false
	
		if (jws != other.jws) return false
	
		return true
	}
	
	
	override fun hashCode(): Int {
		// A null jws hashes to 0, so two empty instances match.
		return jws?.hashCode() ?: 0
	}
	
	override fun toString(): String {
		return "BidExtAak(jws=$jws)"
	}
}
