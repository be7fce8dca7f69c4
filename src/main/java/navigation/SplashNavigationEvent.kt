package navigation

/**
 * A navigation target the splash screen emits; [route] is the destination route.
 */
class SplashNavigationEvent(val route: String)
