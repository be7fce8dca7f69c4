/*
 * Serializable button element, tagged "Button" among Element subclasses, with an optional type,
 * action, tint colour and default-behaviour flag.
 */
package ads.scene

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Button")
data class ButtonProps(

    override val type: ButtonType? = ButtonType.BUTTON,
    private val action: Action? = null,
    val tintColor: Color2? = null,
    val disableDefaultBehavior: Boolean? = null,

    ) : Element()
