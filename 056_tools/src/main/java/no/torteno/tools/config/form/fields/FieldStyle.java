package no.torteno.tools.config.form.fields;

/**
 * The sizes of the fields a {@link FieldFactory} makes.
 */
public class FieldStyle {

    /**
     * Columns of a text field for a single value.
     */
    public int getColumns() {
        return 6;
    }

    /**
     * Columns of a text field for a directory.
     */
    public int getDirectoryColumns() {
        return 30;
    }
}
