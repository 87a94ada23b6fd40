/*
 * Adds project and unproject to GridMapper: they map geographic points to metres east and north of
 * the origin and back, through toPixel and toGrid. The constructor passes the transducer, the ping
 * and the optional reference mapper straight on.
 */
package no.torteno.omni.model.data.geometry;

import java.awt.geom.Point2D;

import no.torteno.grid.transform.GridMapper;
import no.torteno.profos.config.ProfosTransducerSettings;
import no.torteno.profos.model.Ping;
import no.torteno.tools.geo.GeoPoint;

import org.jspecify.annotations.Nullable;

/**
 * The views' name for the engine's {@link GridMapper}: a ping placed on the earth at its transducer's position,
 * points around it in metres east and north of it, and back; with a reference, its scale is shared.
 */
public final class HitTester extends GridMapper {

    public HitTester(ProfosTransducerSettings transducer, Ping ping, @Nullable HitTester reference) {
        // A null reference is passed on unchanged.
        super(transducer, ping, reference);
    }

    /** Metres east (x) and north (y) of the origin. */
    public Point2D project(GeoPoint point) {
        return toPixel(point);
    }

    public GeoPoint unproject(Point2D point) {
        return toGrid(point);
    }
}
