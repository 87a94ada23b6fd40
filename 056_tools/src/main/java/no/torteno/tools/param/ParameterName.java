package no.torteno.tools.param;

/**
 * The name of a parameter, with the title shown for it. Without a title given, the name is shown.
 */
public class ParameterName implements ParameterContext {

    private final String name;
    private final String title;

    public ParameterName(String name) {
        this(name, name);
    }

    public ParameterName(String name, String title) {
        this.name = name;
        this.title = title;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return name;
    }
}
