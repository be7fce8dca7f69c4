package viewmodel2

/** What a screen calls with each of its events; [StateViewModel.eventHandler]. */
typealias EventHandler<E> = (E) -> Unit
