package subscription

/**
 * Stand-in: the menu state only holds a value of this type (AccountScreenState.subscription) and
 * reads no member of it.
 */
class LoadedBundle
