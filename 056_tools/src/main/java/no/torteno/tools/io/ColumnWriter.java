package no.torteno.tools.io;

import java.io.PrintWriter;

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
        out.print(String.format("%" + width + "d", value));
    }

    /**
     * Writes a space and the value right-aligned in the width (wider values are written whole).
     */
    public static void writeColumn(PrintWriter out, int width, Object value) {
        out.print(' ');
        out.print(String.format("%" + width + "s", value));
    }

    /**
     * Writes a space and the value.
     */
    public static void writeColumn(PrintWriter out, Object value) {
        out.print(' ');
        out.print(value);
    }
}
