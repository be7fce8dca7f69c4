package app.uikit.inputcontrols

/**
 * DEFAULT is the full-size row; the other sizes use the smaller flag and text.
 */
enum class DropDownSize { DEFAULT, LARGE, SMALL }
