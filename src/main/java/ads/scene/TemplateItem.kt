package ads.scene

/** An element of a scene's template. */
typealias TemplateItem = Element
