/*
 * Static helpers that print columns to a PrintWriter without ending the line; only writeRow ends
 * it, and only when endLine is set.
 */
package no.torteno.tools.io;

import java.io.PrintWriter;
import java.util.List;

/**
 * Writes the columns of a space-separated report line: the first column as a number right-aligned in its width,
 * each further column after a space, right-aligned in its width when one is given.
 */
public final class ColumnWriter {

    private ColumnWriter() {
    }

    /**
     * Writes the number right-aligned in the width, with no space before it.
     */
    public static void writeNumberColumn(PrintWriter out, int width, long value) {
        // Width 5 and value 42 print three spaces and then 42.
        out.print(String.format("%" + width + "d", value));
    }

    /**
     * Writes a space and the value right-aligned in the width (wider values are written whole).
     */
    public static void writeColumn(PrintWriter out, int width, Object value) {
        out.print(' ');
        // The width is a minimum: "abcdef" in width 3 is printed whole.
        out.print(String.format("%" + width + "s", value));
    }

    /**
     * Writes a space and the value.
     */
    public static void writeColumn(PrintWriter out, Object value) {
        out.print(' ');
        out.print(value);
    }

    /**
     * Writes a line of columns: each value right-aligned in the width at its index (values beyond the widths are
     * written whole), separated by spaces; ends the line when {@code endLine} is set.
     */
    public static void writeRow(PrintWriter out, List<String> values, List<Integer> widths, boolean endLine) {
        // Values [a, bcd, xyz] with widths [3, 2] give "  a bcd xyz".
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) {
                out.print(' ');
            }
            // A width of 0 or less is raised to 1, so the format pattern always has a plain
            // positive width.
            out.print(i < widths.size() ? String.format("%" + Math.max(1, widths.get(i)) + "s", values.get(i)) : values.get(i));
        }
        if (endLine) {
            out.println();
        }
    }
}
