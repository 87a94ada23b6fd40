/*
 * Prints report fields as comma-prefixed values; write always prints the comma first, so the
 * caller prints a line's first field directly.
 */
package no.torteno.tools.text;

import java.io.PrintWriter;

/**
 * Writes the fields of a comma-separated report line: the line starts with its first field, each further field is
 * written with the comma before it.
 */
public final class FieldWriter {

    private FieldWriter() {
    }

    /**
     * Writes a comma and the value.
     */
    public static void write(PrintWriter out, Object value) {
        out.print(',');
        out.print(value);
    }
}
