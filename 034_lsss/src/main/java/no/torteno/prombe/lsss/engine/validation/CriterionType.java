/*
 * Lists the criteria a school is checked against, each with the label that getName returns. The
 * labels are fixed strings and do not depend on the constant names.
 */
package no.torteno.prombe.lsss.engine.validation;

/**
 * The school criteria a grown school is checked against, by the name shown when one refuses it.
 */
public enum CriterionType {
    PING_COUNT("Ping count"),
    SV("Average Sv"),
    HEIGHT("Height"),
    VOLUME("Volume"),
    COMPACTNESS("Compactness"),
    ASPECT_RATIO("Aspect ratio");

    private final String name;

    CriterionType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
