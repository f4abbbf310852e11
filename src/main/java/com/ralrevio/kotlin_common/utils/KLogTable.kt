/*
 * Collects rows of arbitrary values under a header row and logs them as a bordered, column-aligned
 * text table. The number of columns comes from the header row. log first finds the widest visible
 * text in each column, then prints a dashed border, every row padded to those widths, and the
 * border again. Widths ignore the combining long stroke overlay, so struck-through text still
 * lines up. sort reorders the data rows while keeping the header first.
 */
package com.ralrevio.kotlin_common.utils

import kotlin.math.max

class KLogTable(vararg headers: Any) {

    private class Row(val cells: List<Any>) {
        fun getCellStr(idx: Int) : String = cells[idx].toString()
    }

    private val rows = mutableListOf(
        Row(headers.asList())
    )

    fun addRow(vararg items: Any) { rows += Row(items.asList()) }

    /**
     * Compares string forms, so the header cells match too, and a number matches a string cell
     * with the same text.
     */
    operator fun contains(item: Any) : Boolean {
        val itemStr = item.toString()
        rows.forEach { row ->
            row.cells.forEach { elem ->
                if (elem.toString() == itemStr) return true
            }
        }
        return false
    }

    fun log(tag: String, prefix: String) {
        val multipliers = IntArray(rows[0].cells.size)
        rows.forEach { row ->
            row.cells.indices.forEach { idx ->
                val item = row.getCellStr(idx)
                val itemLen = lengthWithoutStrikethrough(item)
                multipliers[idx] = max(multipliers[idx], itemLen)
            }
        }
        // Inner width between the outer bars: each column adds its cell plus " | ". For widths [3,
        // 5] that gives 3*2 + 8 - 1 = 13, which matches " " + 3 + " | " + 5 + " " in a row.
        val colWidth = 3 * multipliers.size + multipliers.sum() -1

        var line = "$prefix |"
        for (i in 0 until colWidth) { line += "-"}
        line += "|"
        KLog.v(tag, line)
        rows.forEach { row ->
            var rowStr = "$prefix | "
            row.cells.indices.forEach { idx ->
                val cellStr = row.getCellStr(idx)
                val visibleLength = lengthWithoutStrikethrough(cellStr)
                rowStr += cellStr
                val diff = multipliers[idx] - visibleLength
                for (i in 0 until diff) { rowStr += " " }
                rowStr += " | "
            }
            KLog.v(tag, rowStr)
        }
        KLog.v(tag, line)
    }

    fun sort() : KLogTable {
        val headerRow = rows.removeAt(0)
        // Sorts by the text of the first cell, so "10" comes before "9"; the header is removed
        // first so it stays on top.
        rows.sortBy { it.getCellStr(0) }
        rows.add(0, headerRow)
        return this
    }

    private fun lengthWithoutStrikethrough(str: String) : Int {
        val sb = StringBuilder()
        str.forEach { char ->
            // skip U+0336 (combining long stroke overlay)
            if (char.code != 822)
                sb.append(char)
        }
        return sb.toString().length
    }

}
