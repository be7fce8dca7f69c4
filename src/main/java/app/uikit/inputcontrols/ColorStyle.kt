/*
 * A closed set of eleven singleton styles, so a when over ColorStyle must list every case or add
 * an else branch.
 */
package app.uikit.inputcontrols

/**
 * All color style types.
 */
sealed class ColorStyle {
    data object Text : ColorStyle()
    data object Stroke : ColorStyle()
    data object Social : ColorStyle()
    data object Red : ColorStyle()
    data object RedStroke : ColorStyle()
    data object Green : ColorStyle()
    data object GreenStroke : ColorStyle()
    data object White : ColorStyle()
    data object Grey : ColorStyle()
    data object Blue : ColorStyle()
    data object Gradient : ColorStyle()
}
