/*
 * Builds the range rings and angle lines of the grid overlay from the grid settings and the
 * current display state, and hands them to the shader through two uniform blocks. Values and
 * bounds are recomputed when the settings or the display state change. The blocks are refreshed
 * from these values after each recompute and whenever the database state fires. While the database
 * holds no ranges, the blocks are left empty. The renderer reads the blocks and currentBounds at
 * draw time.
 */
package no.torteno.prombe.lsss.angle;

import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.prombe.beams.SectorGrid;
import no.torteno.prombe.lsss.data.PrombeGridSettings;
import no.torteno.prombe.lsss.visualizer.AngleUtil;
import no.torteno.tools.MathUtils;
import no.torteno.tools.event.ListenerRegistry;
import no.torteno.tools.gl.UniformBlock;
import no.torteno.tools.render.scene.SceneNode;
import no.torteno.tools.param.ParameterName;

final class GridLayer
extends OverlayLayer {
    private final GridRenderer renderer;
    private List<Float> rangeValues = new ArrayList<Float>();
    private List<Float> angleValues = new ArrayList<Float>();
    /**
     * rangeBounds holds the latest computed limits. currentBounds is what the renderer sees, and
     * stays zero while the database has no ranges.
     */
    private GridBounds rangeBounds = new GridBounds(0.0f, 0.0f, 0.0f, 0.0f);
    private GridBounds currentBounds = new GridBounds(0.0f, 0.0f, 0.0f, 0.0f);
    private final UniformBlock angleBlock = new UniformBlock("AngleBlock", 2);
    private final UniformBlock rangeBlock = new UniformBlock("RangeBlock", 3);

    GridLayer(PingDisplay screen) {
        super(screen, new ParameterName("Grid", "Grid"));
        this.renderer = new GridRenderer(this);
    }

    @Override
    SceneNode getRenderer() {
        return this.renderer;
    }

    /**
     * computeGrid only stores values and bounds; they reach the blocks only through updateBlocks,
     * which runs after each recompute, on school changes and here at registration.
     */
    protected void registerListeners(ListenerRegistry subs) {
        subs.register(this.asyncListener(() -> {
            this.computeGrid();
            this.updateBlocks();
        }), this.getEngine().getSettingsStore().getChangeListener(), this.getScreen().getStateSubject());
        subs.register(this.asyncListener(this::updateBlocks), this.getEngine().getDatabase().getState().getListeners());
        this.computeGrid();
        this.updateBlocks();
    }

    private void updateBlocks() {
        // With no ranges, the computed values and rangeBounds are kept, so a later database event
        // can restore the blocks without a recompute.
        if (this.getEngine().getDatabase().getState().getRanges().isEmpty()) {
            this.angleBlock.setData(MathUtils.EMPTY_FLOATS);
            this.rangeBlock.setData(MathUtils.EMPTY_FLOATS);
            this.currentBounds = new GridBounds(0.0f, 0.0f, 0.0f, 0.0f);
        } else {
            this.angleBlock.setData(AngleUtil.allToSignedRadians(this.angleValues));
            this.rangeBlock.setData(MathUtils.toFloatArray(this.rangeValues));
            this.currentBounds = this.rangeBounds;
        }
        this.requestRedraw();
    }

    private void computeGrid() {
        ArrayList rangeValues = new ArrayList();
        List<Float> angleValues = List.of();
        PrombeGridSettings settings = this.getEngine().getSettingsStore();
        float rIncr = settings.deltaRange.getValue();
        boolean rFlag = settings.useNativeRange.getValue();
        float tIncr = settings.deltaTheta.getValue();
        boolean tFlag = settings.useNativeTheta.getValue();
        PingState state = this.getScreen().getState();
        SectorGrid config = state.sectorGrid;
        // Beam limits fall back to the whole grid and are capped at the sector count. For example,
        // a maxBeam of 40 with 32 sectors becomes 32.
        int minBeam = Math.min(settings.minBeam.getValue().orElse(1), config.getSectorCount());
        int maxBeam = Math.min(settings.maxBeam.getValue().orElse(config.getSectorCount()), config.getSectorCount());
        float minR = settings.minRange.getValue().orElse(Float.valueOf(0.0f)).floatValue();
        // Without a maximum range setting, the grid runs to the full geometry width.
        float maxR = settings.maxRange.getValue().orElse(Float.valueOf(state.geometry.getWidth())).floatValue();
        // In sample-distance mode, the first channel's sample distance replaces deltaRange; without a
        // ping or channel data, the setting stays in use.
        if (rFlag) {
            Ping ping = state.ping;
            if (ping != null) {
                ChannelData header = ping.getFirstChannelData();
                if (header != null) {
                    rIncr = header.getSampleDistance();
                }
            }
        }
        // Range lines start at the step multiple at or below the minimum range
        float r = (int)(minR / rIncr) * rIncr;
        rangeValues.add(Float.valueOf(r));
        // The loop ends with the first step at or above maxR. For example, minR 7, step 5 and maxR
        // 22 give 5, 10, 15, 20, 25.
        while (r < maxR) {
            r += rIncr;
            rangeValues.add(Float.valueOf(r));
        }
        rangeValues.sort(null);
        // Angle limits come from the outer edges of the first and last chosen beams, in degrees.
        float minA = config.getLowerEdge(minBeam);
        float maxA = config.getUpperEdge(maxBeam);
        if (tFlag) {
            // Beam-angle mode takes the session's sector grid angles as they are, without the beam
            // limits.
            angleValues = this.getEngine().getSession().getSectorGrid().getAngles();
        } else {
            // Angle lines are spaced by the step counted from 270 degrees
            ArrayList<Float> angleValues2 = new ArrayList<Float>();
            float m = 270.0f;
            // The cast truncates toward zero, so below 270 one extra step is taken to round down.
            // For example, minA 250 and step 15 give (int)(-20/15) = -1, which becomes -2, so the
            // start is 240.
            int steps = (int)((minA - m) / tIncr);
            if (minA < m) {
                --steps;
            }
            float t = m + (float)steps * tIncr;
            angleValues2.add(Float.valueOf(t));
            while (t < maxA) {
                t += tIncr;
                angleValues2.add(Float.valueOf(t));
            }
            angleValues2.sort(null);
            angleValues = angleValues2;
        }
        // Bounds are converted to signed radians, the same units as the angle block.
        this.rangeBounds = new GridBounds(minR, maxR, AngleUtil.toSignedRadians(minA), AngleUtil.toSignedRadians(maxA));
        // The fields are assigned last, so they change only after the whole computation has
        // finished.
        this.rangeValues = rangeValues;
        this.angleValues = angleValues;
    }

    UniformBlock getAngleBlock() {
        return this.angleBlock;
    }

    UniformBlock getRangeBlock() {
        return this.rangeBlock;
    }

    GridBounds getCurrentBounds() {
        return this.currentBounds;
    }
}
