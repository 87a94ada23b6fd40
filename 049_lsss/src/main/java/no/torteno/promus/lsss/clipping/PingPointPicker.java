/*
 * On a mouse click, turns the pointer position into a ray through the 3D scene, picks the echo
 * sample near that ray with the strongest Sv value and hands its position to the point selector.
 * The click is normalised to centred screen coordinates, ViewRay builds a camera-space vector, and
 * the scene's view transform maps it into view space. findNearestPoint then filters the current
 * ping's samples by the school grow parameters, the displayed Sv filter and distance to the ray.
 * Nothing is selected when there is no current ping, no echo configuration or no sample that
 * passes every filter.
 */
package no.torteno.promus.lsss.clipping;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.model.GridModel;
import no.torteno.korona.util.projection.NavigatedPingProjector;
import no.torteno.korona.util.projection.PingProjector;
import no.torteno.promus.graphics.scene.PointSelector;
import no.torteno.promus.graphics.scene.SceneView;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.promus.lsss.engine.ViewTransform;
import no.torteno.promus.lsss.engine.core.DepthCursor;
import no.torteno.promus.lsss.engine.core.DepthEngine;
import no.torteno.promus.lsss.ui.summary.SchoolSummary;
import no.torteno.tools.math.Geometry;
import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.range.FloatInterval;

import org.jetbrains.annotations.Nullable;

final class PingPointPicker extends MouseAdapter {

    final SceneView view;
    private final PointSelector selector;
    private final DepthCursor pingSource;
    private final DepthEngine layerSource;
    private final ViewTransform transform;
    private final GridModel grid;
    private final SchoolSummary model;

    PingPointPicker(
            PointSelector selector, SceneView view,
            DepthCursor pingSource, DepthEngine layerSource,
            ViewTransform transform, GridModel grid,
            SchoolSummary model
    ) {
        this.selector = selector;
        this.view = view;
        this.pingSource = pingSource;
        this.layerSource = layerSource;
        this.transform = transform;
        this.grid = grid;
        this.model = model;
    }

    @Override
    public void mouseClicked(MouseEvent e) {

        var currentPing = pingSource.getCurrent();
        if (currentPing == null) return;

        // Mouse coords
        var point = e.getPoint();

        // Viewport coords
        float width  = view.getCamera().getWidth();
        float height = view.getCamera().getHeight();

        // Pointer positioned screen coords
        float px = (float) point.getX() / width  - 0.5f;
        // Both coordinates are centred so the viewport middle is 0 and the edges are ±0.5, with y
        // negated because screen y grows downward; a click at (100, 75) in a 400×300 view gives px
        // -0.25, py 0.25.
        float py = -((float) point.getY() / height - 0.5f);

        // Position of 3D ray
        var rayDirection = new ViewRay(this);
        rayDirection.setPosition(px, py);
        // rayStart receives the camera-space vector (x, y, -distance) from ViewRay; it becomes a
        // direction only after the transformed origin is subtracted below.
        var rayStart = rayDirection.rayDirection();

        // Transform ray to view space
        var viewTransform = view.getViewTransform();
        var viewOrigin = viewTransform.transform(Vector3.ORIGIN);
        rayStart = viewTransform.transform(rayStart);

        // Subtracting the transformed origin removes whatever offset the view transform gives to
        // points, leaving the ray direction in view space.
        var projectedPingPoint = findNearestPoint(rayStart.subtract(viewOrigin), viewOrigin);
        // Null means no sample passed every filter, so the selector keeps its previous point.
        if (projectedPingPoint != null) {
            selector.setPoint(projectedPingPoint);
            selector.update();
        }
    }

    /**
     * Among the current ping's samples, returns the position of the one with the highest Sv that
     * lies within the fan, range and depth limits and within 10 of the ray; null when nothing
     * qualifies.
     */
    private @Nullable Vector3 findNearestPoint(Vector3 rayDirection, Vector3 rayOrigin) {
        var currentPing = pingSource.getCurrent();
        if (currentPing == null) return null;
        var config = currentPing.getMetadata().get(EchoConfiguration.class);
        if (config == null) return null;

        var growParameters = model.getGrowParameters();
        // Fan bounds are floored to whole column and row numbers; a horizontal fan of 2.7 to 6.2
        // gives bounds 2 and 6, and columns 2 to 5 pass below.
        int horizontalFrom = (int) Math.floor(((FloatInterval) growParameters.horizontalFan.getValue()).lo);
        int horizontalTo   = (int) Math.floor(((FloatInterval) growParameters.horizontalFan.getValue()).hi);
        int verticalFrom   = (int) Math.floor(((FloatInterval) growParameters.verticalFan.getValue()).lo);
        int verticalTo     = (int) Math.floor(((FloatInterval) growParameters.verticalFan.getValue()).hi);
        float fromRange    = ((FloatInterval) growParameters.range.getValue()).lo;
        float toRange      = ((FloatInterval) growParameters.range.getValue()).hi;
        float fromDepth    = ((FloatInterval) growParameters.depth.getValue()).lo;
        float toDepth      = ((FloatInterval) growParameters.depth.getValue()).hi;

        // Only sample values within these limits can be picked
        FloatInterval rangeLimits = grid.getData().getDisplay().getFilter().getRange();

        // Transform used to compute the depth of the sample points
        PingProjector worldPing = new NavigatedPingProjector(layerSource.getCalendar(), currentPing);
        // Ping-to-world, so transformZ gives the sample height in world space, and its
        // negation gives depth.
        var worldToPingSpace = worldPing.getPingTransform(currentPing)
                .multiply(transform.getTransform());

        Vector3 bestPeakPoint = null;
        float bestPeakValue = Float.NEGATIVE_INFINITY;
        int maxDistance = 10;

        for (ChannelData sample : currentPing.getRecords()) {

            int beam = sample.getChannel();
            int angle = config.columnOf(beam);

            // Skip portions not selected
            if (angle < horizontalFrom || angle >= horizontalTo) continue;
            // Rows are shifted by one and checked with both bounds inclusive, so a vertical fan of
            // 1 to 3 keeps rows 0 to 2.
            int slice = config.rowOf(beam) + 1;
            if (slice < verticalFrom || slice > verticalTo) continue;

            var values = sample.getDecibelValues();
            for (int i = 0; i < sample.getSampleCount(); i++) {

                float range = sample.getRangeAt(i);
                if (range < fromRange || range > toRange) continue;

                var samplePoint = config.getPosition(range, beam);
                float depth = -worldToPingSpace.transformZ(samplePoint); // Depth of the sample point
                if (depth < fromDepth || depth > toDepth) continue;

                var distance = Geometry.distanceToLine(samplePoint, rayDirection, rayOrigin);
                // Written as a negation so a NaN distance is rejected too, not just distances of
                // maxDistance or more.
                if (!(distance < maxDistance)) continue;

                // Selection is based on the samples' Sv (dB), as the shown Sv range
                float targetValue = values[i];
                if (!rangeLimits.containsClosed(targetValue)) continue;

                // The strict comparison keeps the first sample on ties, and starting from negative
                // infinity lets the first qualifying value always win.
                if (targetValue > bestPeakValue) {
                    bestPeakValue = targetValue;
                    bestPeakPoint = samplePoint;
                }
            }
        }

        return bestPeakPoint;
    }
}
