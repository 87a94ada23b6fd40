package no.torteno.profos.data;

import no.torteno.tools.geo.GeoPoint;

/**
 * Detected instance for sonar contact
 */
public interface Contact {
    int getId();
    String getLabel();
    /**
     * TargetTracker streams this position for each tracked contact.
     */
    GeoPoint getPosition();
    double getRange();
}
