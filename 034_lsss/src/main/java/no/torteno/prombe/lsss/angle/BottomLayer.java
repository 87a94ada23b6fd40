/*
 * Keeps the seabed line for the current ping as lists of screen-space points. An async listener
 * rebuilds the lists whenever the display state changes, then requests a repaint. Each beam with a
 * nonzero bottom depth adds points at its lower and upper edge angles, and runs of such beams form
 * one polyline. The renderer reads the stored lists at draw time.
 */
package no.torteno.prombe.lsss.angle;

import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.data.ping.Bottom;
import no.torteno.prombe.beams.SectorGrid;
import no.torteno.tools.event.ListenerRegistry;
import no.torteno.tools.render.scene.SceneNode;
import no.torteno.tools.math.Geometry;
import no.torteno.tools.math.geometry.Vector2;
import no.torteno.tools.param.ParameterName;

public final class BottomLayer
extends OverlayLayer {
    private final BottomRenderer renderer = new BottomRenderer(this);
    /**
     * The list is always replaced with a new one and never edited in place. It is empty when there
     * is no ping or the ping has no bottom data.
     */
    private List<List<Vector2>> segments = List.of();

    BottomLayer(PingDisplay owner) {
        super(owner, new ParameterName("Bottom"));
    }

    @Override
    SceneNode getRenderer() {
        return this.renderer;
    }

    protected void registerListeners(ListenerRegistry subs) {
        subs.register(asyncListener(this::updateSegments), this.getScreen().getStateSubject());
        // Runs once at registration, so the line matches the current state before the first change
        // event arrives.
        this.updateSegments();
    }

    protected void reset() {
        this.segments = List.of();
    }

    private void updateSegments() {
        PingState state = this.getScreen().getState();
        if (state.ping != null) {
            Bottom bottom = state.ping.get(Bottom.class);
            if (bottom != null) {
                float[] depths = bottom.getDepths();
                this.segments = BottomLayer.buildSegments(depths, state.geometry, state.sectorGrid);
            } else {
                this.segments = List.of();
            }
        } else {
            this.segments = List.of();
        }
        this.requestRedraw();
    }

    // A zero depth breaks the bottom line; each beam with a depth adds its two edge points
    private static List<List<Vector2>> buildSegments(float[] depths, PingGeometry geometry, SectorGrid config) {
        ArrayList<List<Vector2>> result = new ArrayList<List<Vector2>>();
        ArrayList<Vector2> current = new ArrayList<Vector2>();
        // Beams are numbered from 1, so depths[i - 1] belongs to beam i.
        for (int i = 1; i <= depths.length; ++i) {
            float v = depths[i - 1];
            // Beams listed as phase indices are skipped entirely: they neither add points nor
            // break the current run.
            if (config.getPhaseIndices().contains(i)) continue;
            if (v != 0.0f) {
                double a1 = Math.toRadians(config.getLowerEdge(i));
                double a2 = Math.toRadians(config.getUpperEdge(i));
                Vector2 p1 = Geometry.polarToVector2(v, a1);
                Vector2 p2 = Geometry.polarToVector2(v, a2);
                current.add(BottomLayer.toScreenPoint(p1, geometry));
                current.add(BottomLayer.toScreenPoint(p2, geometry));
                continue;
            }
            // Consecutive zeros add nothing. For example, depths {5, 5, 0, 4} give two segments:
            // four points for beams 1-2, then two points for beam 4.
            if (current.isEmpty()) continue;
            result.add(current);
            current = new ArrayList();
        }
        if (!current.isEmpty()) {
            result.add(current);
        }
        return result;
    }

    private static Vector2 toScreenPoint(Vector2 p, PingGeometry geometry) {
        // Scales by the geometry's half width and shifts y by -1, the same mapping the other
        // renderers pass as scale and yoffset uniforms.
        return p.scale(geometry.getHalfWidth()).add(new Vector2(0.0f, -1.0f));
    }

    List<List<Vector2>> getSegments() {
        return this.segments;
    }
}
