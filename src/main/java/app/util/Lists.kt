/*
 * Aliases and builders for kotlinx immutable lists; each builder returns an ImmutableList, either
 * empty, from varargs or from any Iterable.
 */
package app.util

import app.noads.ui.SubscriptionDataUiEntity
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList

/** The read-only lists screen states hold, so that Compose treats them as stable. */
typealias ConfigList<T> = ImmutableList<T>

typealias Offers = ImmutableList<SubscriptionDataUiEntity?>

object Lists {
    fun <T> empty(): ImmutableList<T> = persistentListOf()

    fun <T> of(vararg items: T): ImmutableList<T> = persistentListOf(*items)

    fun <T> copyOf(items: Iterable<T>): ImmutableList<T> = items.toImmutableList()

    // This is the same conversion as copyOf under another name.
    fun <T> toConfigList(items: Iterable<T>): ImmutableList<T> = items.toImmutableList()
}
