package no.torteno.prombe.lsss.engine.database;

/**
 * Empty set of sector bounds, corresponding to a defect ping.
 */
class EmptySectorBounds extends SectorBounds {

    /**
     * All fields stay 0; only isDefault differs from SectorBounds.
     */
    EmptySectorBounds() {
    }

    @Override
    boolean isDefault() {
        return true;
    }

}
