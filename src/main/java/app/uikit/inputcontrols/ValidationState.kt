/*
 * Lists three validation outcomes, plus a list helper that sorts sp-sized text units.
 */
package app.uikit.inputcontrols

import androidx.compose.ui.unit.TextUnit

enum class ValidationState {
    VALID,
    INVALID,
    UNKNOWN;

    companion object {
        /**
         * Drops non-sp units and sorts ascending; [16.sp, 1.em, 12.sp] gives [12.sp, 16.sp].
         * Returns null when the list is empty or holds no sp unit.
         */
        fun List<TextUnit>.sortSpUnits(): List<TextUnit>? {
            if (this.isEmpty()) return null

            return this.filter { it.isSp }
                .takeIf { it.isNotEmpty() }
                ?.sortedWith(SpValueComparator())
        }

        private class SpValueComparator : Comparator<TextUnit> {
            override fun compare(a: TextUnit, b: TextUnit): Int {
                return a.value.compareTo(b.value)
            }
        }
    }
}
