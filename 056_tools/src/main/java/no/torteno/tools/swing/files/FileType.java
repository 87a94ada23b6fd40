/*
 * Holds a file type's name, which toString returns so lists show it; equals is not overridden, so
 * instances compare by identity.
 */
package no.torteno.tools.swing.files;

/**
 * A kind of file a feature reads or writes, known by its name.
 */
public class FileType {
    private final String name;

    public FileType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
