package no.privenix.trawl.config;

import no.torteno.tools.params.Labeled;

/** Trawl gear selection for Marport data; the constant name is matched against the gear field in the files. */
public enum TrawlType implements Labeled {
    /**
     * Renaming a constant changes which Marport records match, because field 1 of MSD lines is
     * compared with the name.
     */
    T("Single trawl"),
    ST("Double/triple trawl: Starboard"),
    PT("Double/triple trawl: Port"),
    MT("Triple trawl: Middle");

    private final String label;

    TrawlType(String label) {
        this.label = label;
    }

    @Override
    public String getLabel() {
        return label;
    }
}
