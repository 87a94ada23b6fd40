/*
 * Keeps the seabed contour of the current ping as polylines in plot coordinates, which
 * BottomRenderer draws. Each view-state change reruns updatePolylines. It reads the ping's
 * BottomDetection extension, turns each beam's depth at the beam's start and end angles into
 * cartesian points, maps those points into plot space and requests a redraw. A zero depth splits
 * the contour into separate polylines, while an excluded beam is skipped without splitting it.
 * With no ping or no detection, and after a reset, the list is empty.
 */
package no.torteno.prombe.lsss.overlay;

import java.util.ArrayList;
import java.util.List;

import no.torteno.tools.property.PropertyKey;

/** Контур дна. */
public class BottomOverlay extends OverlayBase {
    private final BottomRenderer renderer;
    /**
     * The list is replaced as a whole on each update rather than edited in place.
     */
    private List<List<no.torteno.tools.math.geometry.Vector2>> polylines = List.of();

    BottomOverlay(PlotView host) {
        super(host, new PropertyKey("Bottom")); // NON-NLS
        this.renderer = new BottomRenderer(this);
    }

    @Override
    no.torteno.tools.gl.scene.Renderer getRenderer() {
        return renderer;
    }

    @Override
    protected void configure(no.torteno.tools.binding.Binder binder) {
        binder.bind(getHost().getStateObservable(),
                asListener(this::updatePolylines));
        // Runs once straight away, so the contour matches the state at configuration time and not
        // only after later changes.
        updatePolylines();
    }

    @Override
    protected void onReset() {
        polylines = List.of();
    }

    private void updatePolylines() {
        ViewState state = getHost().getState();

        if (state.ping != null) {
            no.torteno.korona.data.annotation.types.bottom.BottomDetection bottom =
                    (no.torteno.korona.data.annotation.types.bottom.BottomDetection) state
                    .ping.getExtension(no.torteno.korona.data.annotation.types.bottom.BottomDetection.class);
            if (bottom != null) {
                polylines = computePolylines(bottom.getDepths(), state.scale, state.beamLayout);
            } else {
                polylines = List.of();
            }
        } else {
            polylines = List.of();
        }

        requestRedraw();
    }

    private static List<List<no.torteno.tools.math.geometry.Vector2>> computePolylines(float[] bottomData, PlotScale scale,
                                                                      no.torteno.prombe.model.beam.layout.BeamLayout settings) {
        List<List<no.torteno.tools.math.geometry.Vector2>> polylinesOut = new ArrayList<>();
        List<no.torteno.tools.math.geometry.Vector2> current = new ArrayList<>();

        // Beams are numbered from 1, so the data index is beam - 1. Exclusion is also checked by
        // this 1-based number.
        for (int beam = 1; beam <= bottomData.length; beam++) {
            float depth = bottomData[beam - 1];
            // An excluded beam does not close the current polyline, so the beams on either side of
            // it are joined directly.
            if (settings.getExcludedBeams().contains(beam)) {
                continue;
            }

            // Each non-zero depth adds two points, at the beam's start and end angles, so each
            // beam draws a straight segment across its width.
            if (depth != 0.0f) {
                double angle1 = Math.toRadians(settings.getStartAngle(beam));
                double angle2 = Math.toRadians(settings.getEndAngle(beam));

                no.torteno.tools.math.geometry.Vector2 point1 =
                        no.torteno.tools.math.Polar.toCartesian(depth, angle1);
                no.torteno.tools.math.geometry.Vector2 point2 =
                        no.torteno.tools.math.Polar.toCartesian(depth, angle2);

                current.add(toScreen(point1, scale));
                current.add(toScreen(point2, scale));
            } else if (!current.isEmpty()) {
                // Нулевая глубина разрывает линию дна
                polylinesOut.add(current);
                current = new ArrayList<>();
            }
        }

        // Flushes the last run of points. Without this, a contour that reaches the final beam
        // would be dropped.
        if (!current.isEmpty()) {
            polylinesOut.add(current);
        }

        return polylinesOut;
    }

    private static no.torteno.tools.math.geometry.Vector2 toScreen(no.torteno.tools.math.geometry.Vector2 point,
                                                              PlotScale scale) {
        // The point is scaled by halfExtent and then moved down by 1. For example, with halfExtent
        // 0.5 the point (2, 3) becomes (1, 1.5) and then (1, 0.5).
        return point.scale(scale.getHalfExtent())
                .translate(0.0f, -1.0f);
    }

    List<List<no.torteno.tools.math.geometry.Vector2>> getPolylines() {
        return polylines;
    }
}
