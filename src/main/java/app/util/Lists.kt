package app.util

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList

/** Read-only list held in UI state, so Compose can treat it as stable. */
typealias ConfigList<T> = ImmutableList<T>

object Lists {
    val empty: ConfigList<Nothing> = persistentListOf()

    fun <T> empty(): ConfigList<T> = persistentListOf()

    fun <T> of(vararg items: T): ConfigList<T> = persistentListOf(*items)

    fun <T> copyOf(items: Iterable<T>): ConfigList<T> = items.toImmutableList()

    fun <T> toConfigList(items: Iterable<T>): ConfigList<T> = items.toImmutableList()
}
