package feature.tech

/** The showcase is static: one fixed state and no events. */
sealed interface TechState

data object TechData : TechState

sealed interface TechEvent
