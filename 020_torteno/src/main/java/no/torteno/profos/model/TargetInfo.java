package no.torteno.profos.model;

import no.torteno.tools.geo.GeoPoint;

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
    GeoPoint getPosition();

    double getDistance();

    String getCategory();
}
