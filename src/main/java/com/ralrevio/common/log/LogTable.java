/*
 * Holds rows of cells, the first being the header, and logs them as a text table with each column
 * padded to its widest cell and dashed rules above and below. sort reorders the body by its first
 * column.
 */
package com.ralrevio.common.log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LogTable {

    private static class Row {

        final Object[] cells;

        Row(Object[] cells) {
            this.cells = cells;
        }

        /**
         * A null cell reads as an empty string, for widths and output alike.
         */
        String getCellStr(int i) {
            final Object cell = cells[i];
            return (cell != null) ? cell.toString() : "";
        }

    }

    private final List<Row> rows = new ArrayList<>();

    public LogTable(Object... header) {
        rows.add(new Row(header));
    }

    public void addRow(Object... cells) {
        rows.add(new Row(cells));
    }

    /**
     * Compares by toString against every cell, header included, with null cells matching ""; a
     * null argument throws NullPointerException.
     */
    public boolean contains(Object cell) {
        final String str = cell.toString();

        for (Row row : rows) {
            for (Object rowCell : row.cells) {
                if (((rowCell != null) ? rowCell.toString() : "").equals(str)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void log(String tag, String prefix) {
        log(tag, prefix, false);
    }

    public void log(String tag, String prefix, boolean isVerbose) {
        final boolean isError = !isVerbose;

        // The header fixes the column count; a row with more cells would index past maxCellWidths
        // and throw, while a shorter row just prints fewer columns.
        final int columns = rows.get(0).cells.length;
        final int[] maxCellWidths = new int[columns];
        for (Row row : rows) {
            for (int i = 0; i < row.cells.length; i++) {
                int length = row.getCellStr(i).length();
                maxCellWidths[i] = Math.max(maxCellWidths[i], length);
            }
        }

        // Each column takes its width plus three for " | ", less one so the rule ends under the
        // last bar: widths 3 and 5 give 13 dashes, and " |" + 13 dashes + "|" is as long as " |
        // aaa | bbbbb |".
        int totalWidth = 0;
        for (int i = 0; i < columns; i++) {
            totalWidth += (maxCellWidths[i] + 3);
        }
        totalWidth--;

        String separator = prefix + " |";
        for (int i = 0; i < totalWidth; i++) {
            separator += "-";
        }
        separator += "|";

        Log.ve(tag, isError, separator);
        for (Row row : rows) {
            String line = prefix + " | ";
            for (int i = 0; i < row.cells.length; i++) {
                String str = row.getCellStr(i);
                int width = str.length();
                line += str;
                for (int j = 0; j < (maxCellWidths[i] - width); j++) {
                    line += " ";
                }
                line += " | ";
            }
            Log.ve(tag, isError, line);
        }
        Log.ve(tag, isError, separator);
    }

    public LogTable sort() {
        // The header is taken out so only body rows are sorted, by plain string order of their
        // first cell, then put back on top.
        Row first = rows.remove(0);
        Collections.sort(rows, (Row lhs, Row rhs) -> {
            return lhs.getCellStr(0).compareTo(rhs.getCellStr(0));
        });
        rows.add(0, first);
        return this;
    }
}
