package app.geolocation

/**
 * The permission explainer shows fixed content and holds no state.
 */
data object AboutViewState
