package no.privenix.trawl.config;

import no.torteno.tools.m.E;

/**
 * Marport gear type and position. The constant names are matched against the gear field
 * of Marport MSD sentences.
 */
public enum GearType implements E {
    /**
     * Matching uses name(), not the label, so renaming a constant changes which MSD records match.
     */
    T("Single trawl"),
    ST("Double/triple trawl: Starboard"),
    PT("Double/triple trawl: Port"),
    MT("Triple trawl: Middle");

    private final String label;

    GearType(String label) {
        this.label = label;
    }

    @Override
    public String a() {
        return label;
    }
}
