/*
 * Pairs a name, used as the storage key and in toString, with a display title; getText and
 * getDisplayName both return the title, and getKey returns the name.
 */
package no.torteno.tools.param;

/**
 * Identifies a node in a parameter tree: the name it is saved and looked up under, and the title shown for it.
 * Without a title given, the name is shown.
 */
public class ParameterName {

    private final String name;
    private final String title;

    public ParameterName(String name) {
        // The one-argument form uses the name as the title, so both texts match.
        this(name, name);
    }

    public ParameterName(String name, String title) {
        this.name = name;
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The text the node is labelled with: its title.
     */
    public String getText() {
        return title;
    }

    /** The key a value is stored under: the name. */
    public String getKey() {
        return name;
    }

    /** The text shown to the user: the title. */
    public String getDisplayName() {
        return title;
    }

    @Override
    public String toString() {
        return name;
    }
}
