/*
 * Orders regex matches by start index, earliest first, ignoring their ends.
 */
package app.contact

import kotlin.text.MatchResult

class MatchStartComparator : Comparator<MatchResult> {
    override fun compare(
        left: MatchResult,
        right: MatchResult,
    ) = left.range.first.compareTo(right.range.first)
}
