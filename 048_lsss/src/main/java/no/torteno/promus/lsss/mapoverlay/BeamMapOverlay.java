/*
 * Draws the beam sector of the selected ping on the map, filled in the shared highlight colour.
 * The selected ping must have a geographic position inside the visible map and a BeamCoverage
 * configuration item; otherwise nothing is drawn. The code chains the ping's heading transform
 * with a heading-to-pixel transform into one TRS. It then traces a closed polygon from the ping's
 * pixel position (the apex) through every coverage point and back. The sector is recomputed on map
 * area changes, engine settings changes and ping selection changes.
 */
package no.torteno.promus.lsss.mapoverlay;

import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.List;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.util.transform.PingTransformWithTangent;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.modules.map.MapModule;
import no.torteno.lsss.modules.map.overlays.BaseMapOverlay;
import no.torteno.promus.core.data.ping.BeamCoverage;
import no.torteno.promus.core.transform.PingTrsFactory;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.engine.EngineSettings;
import no.torteno.promus.lsss.engine.PromusEngine;
import no.torteno.promus.lsss.engine.state.HitModel;
import no.torteno.promus.lsss.engine.state.PingSelection;
import no.torteno.tools.geo.Earth;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.math.linalg.Matrix3;
import no.torteno.tools.math.linalg.TRS;
import no.torteno.tools.math.linalg.Vec3;
import no.privenix.lsss.api.util.GeoPoint;

import org.jspecify.annotations.Nullable;

public final class BeamMapOverlay extends BaseMapOverlay {

    private final HitModel transformSource;
    private final PingSelection pingSelection;
    private final EngineSettings settings;

    public BeamMapOverlay(ModuleInfo<PromusPlugin> info, MapModule mapModule) {
        super(info, mapModule);
        PromusEngine engine = info.plugin().getEngine();
        this.settings = engine.getSettings();
        this.transformSource = engine.getHitModel();
        this.pingSelection = engine.getPingSelection();
    }

    @Override
    protected void onEnable(ListenerRegistry registry) {
        registry.add(
                createRecomputeListener(),
                List.of(
                        getMapModule().getGeographicalAreaChangeManager(),
                        settings.settingsChanges(),
                        pingSelection.pingChanges()
                )
        );
    }

    @Override
    protected @Nullable OverlayDisplayData recomputeDisplayData() {
        Ping ping = pingSelection.getPing();
        if (ping == null) {
            return null;
        }

        GeoPoint center = ping.getPingIndex().getGeographicalPosition();
        if (center == null) {
            return null; // We can't show it if we don't have a position
        }
        if (!getMapModule().getGeoRect().contains(center)) {
            return null; // Outside the view of the map
        }

        BeamCoverage coverage = ping.getPingConfiguration().getConfigurationItem(BeamCoverage.class);
        if (coverage == null) {
            return null;
        }

        GeoPoint geoCenter = Earth.getMetersPerGeoDegree(getMapModule().getGeoCenter());
        // Despite its type, geoCenter holds metres per degree, so latitude times latitude extent
        // gives the metres covered by the map's height. For example, 600 px over 0.1 degree at
        // 111000 m per degree gives about 0.054 px per metre.
        float yScale = (float) getHeight() / (float) (geoCenter.getLatitude() * getMapModule().getLatitudeExtent());
        Point2D centerPoint = getMapModule().getGeoTransform().geoToPix(center);

        PingTransformWithTangent distanceToHeading = new PingTransformWithTangent(transformSource.getHeadingTransform(), ping);
        TRS headingToDistance = new PingTrsFactory(distanceToHeading, settings.getConfiguration()).create(ping);

        // The transform moves the origin to the ping's pixel, rotates 180 degrees about x so the y
        // axis flips sign (screen y grows downward), and scales metres to pixels.
        TRS headingToPix = new TRS(new Vec3(centerPoint), Matrix3.createRotation(180.0, new Vec3(1f, 0f, 0f)), yScale);
        // Composed so that one transformPoint call maps a beam-space point straight to pixels.
        TRS distanceToPix = headingToPix.multiply(headingToDistance);

        Vec3 transformedCenterPos = distanceToPix.transformPoint(Vec3.ZERO);

        // We have to build a path because we have to connect the center (apex) to the other points
        float maxDepth = ping.getPingData().getDataRange();

        Path2D.Float path = new Path2D.Float();
        path.moveTo(transformedCenterPos.x(), transformedCenterPos.y());
        for (int coverageIndex = 0; coverageIndex < coverage.getPointCount(); coverageIndex++) {
            // The coverage points are taken in reverse index order, from the last index down to 0,
            // each evaluated at the ping's data range.
            Vec3 distanceCoordinate = coverage.getPoint(maxDepth, coverage.getLastIndex() - coverageIndex);
            Vec3 transformedPoint = distanceToPix.transformPoint(distanceCoordinate);
            path.lineTo(transformedPoint.x(), transformedPoint.y());
        }
        path.lineTo(transformedCenterPos.x(), transformedCenterPos.y());  // Closing the sector

        return transformed(new PathDisplayData(path));
    }
}
