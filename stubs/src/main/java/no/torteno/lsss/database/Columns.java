// Stand-in for the desktop host database's column (property) names that plug-ins query by.
package no.torteno.lsss.database;

public final class Columns {

    /**
     * The name of a {@code DBParameter} row.
     */
    public static final String PARAMETER_NAME = "parName";

    private Columns() {
    }
}
