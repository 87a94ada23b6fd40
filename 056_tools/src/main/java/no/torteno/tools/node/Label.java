package no.torteno.tools.node;

/**
 * The name of a node, as its XML element and keys know it, and the title shown to the user (the name when
 * none is given).
 */
public final class Label {

    private final String name;
    private final String title;

    public Label(String name) {
        this(name, name);
    }

    public Label(String name, String title) {
        this.name = name;
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return title;
    }
}
