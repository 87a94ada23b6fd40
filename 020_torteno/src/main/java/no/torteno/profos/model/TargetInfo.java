package no.torteno.profos.model;

import no.torteno.tools.geo.GeoPosition;

/**
 * Basic target information.
 */
public interface TargetInfo
{
    int getId();

    String getName();

    /**
     * TrackedTargetStore.getPositions collects these positions.
     */
    GeoPosition getPosition();

    double getDistance();

    String getCategory();
}
