/*
 * Builds and draws a wireframe grid of range, horizontal-angle and vertical-angle cells over the
 * samples of a ping frame. buildCells reads the frame's GridSpec and the step settings from
 * PromusGridConfig, maps each ping's beam and sample spans to one-based cell numbers through
 * GridIndexing, and turns each distinct numbered cell into a GridCell with eight Cartesian
 * corners. drawCells later walks that list and skips the cells a GridCell marked invisible. A
 * frame without a GridSpec leaves the previous cells in place.
 */
package no.torteno.promus.lsss.pick;

import com.jogamp.opengl.GL2;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.torteno.korona.data.frame.PingFrame;
import no.torteno.korona.data.frame.acoustic.beam.Channel;
import no.torteno.korona.data.frame.acoustic.beam.Ping;
import no.torteno.promus.lsss.config.PromusGridConfig;
import no.torteno.promus.scene.GridIndexing;
import no.torteno.promus.sonar.grid.GridSpec;
import no.torteno.tools.Pair;
import no.torteno.tools.data.Query;
import no.torteno.tools.graphics.BoxRenderer;
import no.torteno.tools.math.geom.DepthTransform;
import no.torteno.tools.param.BooleanParameter;
import no.torteno.tools.param.FloatParameter;
import no.torteno.tools.style.Colors;

public class CellGridBuilder {
    CellGridBuilder() {}
    
    /**
     * Replaced as a whole at the end of each successful buildCells and never edited in place; it
     * starts empty, so drawCells draws nothing before the first build.
     */
    private List<GridCell> cells = new ArrayList<GridCell>();

    void drawCells(GL2 gl) {
        // Saves line and polygon state so the outline mode set below does not leak into later
        // rendering until glPopAttrib restores it.
        gl.glPushAttrib(GL2.GL_LINE_BIT | GL2.GL_POLYGON_BIT);
        gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_LINE);
        gl.glColor3fv(FloatBuffer.wrap(Colors.GRID_LINE.getColorComponents(null)));
        for (GridCell cell : cells) {
            if (!cell.isVisible()) {
            	continue;
            }
            BoxRenderer.drawBox(gl, cell.getCorners());
        }
        gl.glPopAttrib();
    }

    public void buildCells(PingFrame pingFrame,
    			DepthTransform depthTransform,
    			PromusGridConfig config) {
        GridSpec pingGrid = pingFrame.attributes().get(GridSpec.class);
        if (pingGrid == null) {
            return;
        }
        
        final float defaultThetaStep = (float) Math.toDegrees(pingGrid.horizontalBeamSpacing());
        // Horizontal angles are shifted by 90 degrees before numbering, and the shift is taken off
        // again at the GridCell call. Example: a minimum angle of -30 degrees becomes 60.
        final double minTheta = 90 + Math.toDegrees(pingGrid.minHorizontalAngle());
        final double maxTheta = 90 + Math.toDegrees(pingGrid.maxHorizontalAngle());
        final double minThetaEdge =90 +  Math.toDegrees(pingGrid.minHorizontalEdge());
        final double maxThetaEdge =90 +  Math.toDegrees(pingGrid.maxHorizontalEdge());
        Pair<FloatParameter, BooleanParameter> thetaSpacing = config.getThetaDelta();
        float thetaStep = thetaSpacing.first().value();
        // When the flag half of the pair is set, the grid's own beam spacing overrides the
        // configured step; the same flag is also passed to GridIndexing.horizontalIndex.
        if (thetaSpacing.second().value()) {
           thetaStep = defaultThetaStep;
        }
        // One-based bounds of the cells holding the outermost beams. Example: thetaStep 2 and
        // minTheta 60 give round(30) + 1 = 31.
        int minThetaNo = (int) Math.round(minTheta / thetaStep) + 1;
        int maxThetaNo = (int) Math.round(maxTheta / thetaStep) + 1;
        
        
        final float defaultPhiStep = (float) Math.toDegrees(pingGrid.verticalBeamSpacing());
        final int maxFan = Math.max(config.minFan.value(), 1);
        final double minPhi = Math.toDegrees(pingGrid.verticalAngle((config.maxFan.value() - 1) * pingGrid.beamsPerFan() + 1));
        final double maxPhi = Math.toDegrees(pingGrid.verticalAngle((maxFan - 1) * pingGrid.beamsPerFan() + 1));
        // These edges lie half a default beam spacing outside the outermost beam centres; only the
        // outermost phi cells are widened to them.
        double minPhiEdge = minPhi - 0.5 * defaultPhiStep;
        double maxPhiEdge = maxPhi + 0.5 * defaultPhiStep;
        Pair<FloatParameter, BooleanParameter> phiSpacing = config.getPhiDelta();
        float phiStep = phiSpacing.first().value();
        if (phiSpacing.second().value()) {
        	phiStep = defaultPhiStep;
        }
        int minPhiNo = (int) Math.round(minPhi / phiStep)  + 1;
        int maxPhiNo = (int) Math.round(maxPhi / phiStep)  + 1;
        
        Pair<FloatParameter, BooleanParameter> rangeSpacing = config.getRangeDelta();
        float rangeStep = rangeSpacing.first().value();
        if (rangeSpacing.second().value()) {
        	final Channel channel = pingFrame.channel();
        	if (channel != null) {
        		rangeStep = channel.sampleDistance();
        	}
        }
        List<GridCell> result = new ArrayList<GridCell>();
        // Several pings can land in the same numbered cell when a step is coarser than the beam or
        // sample spacing, so this set keeps one GridCell per key.
        Set<CellKey> cellsDone = new HashSet<CellKey>();
        
        for (Ping ping : pingFrame.pings()) {
            float minRange = Math.max(config.minRange.value(), ping.startRange());
            int thetaNr = GridIndexing.horizontalIndex(ping.beamIndex(), pingGrid, (float) Math.toRadians(thetaStep), thetaSpacing.second().value());
            if (thetaNr < minThetaNo || thetaNr > maxThetaNo) { continue; }
            int phiNr = GridIndexing.verticalIndex(ping.beamIndex(), pingGrid, (float) Math.toRadians(phiStep), phiSpacing.second().value());
            if (phiNr < minPhiNo || phiNr > maxPhiNo) { continue; }

            Map<Query<Integer, Integer>, Integer> rangeNrs = GridIndexing.rangeIndices(rangeStep, rangeSpacing.second().value(), 
            		ping.sampleDistance(), ping.sampleOffset(), ping.sampleCount(), minRange);

            int startRangeNo = ping.sampleIndex(config.minRange.value());
            int endRangeNo = ping.sampleIndex(config.maxRange.value());
            for (Map.Entry<Query<Integer, Integer>, Integer> entry : rangeNrs.entrySet()) {
                int rangeNo = entry.getValue();
                Query<Integer, Integer> query = entry.getKey();
                // This is a half-open overlap test, so a span that only touches a limit, such as
                // end equal to startRangeNo, is skipped.
                if (query.start >= endRangeNo || query.end <= startRangeNo) {
                	continue; // only display in range
                }
                // Cell bounds come from the numbers alone, so every ping that hits a key gives the
                // same box. Example: rangeNo 3 with step 0.5 spans 1.0 to 1.5.
                float rangeStart = (float) (rangeNo - 1) * rangeStep;
                float rangeEnd = rangeStart + rangeStep;

                // Angular cells are centred on multiples of the step. Example: thetaNr 31 with
                // step 2 spans 59 to 61 degrees, which becomes -31 to -29 once the shift is
                // removed.
                float thetaStart = (float) (thetaNr - 1) * thetaStep - 0.5f * thetaStep;
                float thetaEnd = (thetaNr - 1) * thetaStep + 0.5f * thetaStep;
                float phiStart = (phiNr - 1) * phiStep - 0.5f * phiStep;
                float phiEnd = (phiNr - 1) * phiStep + 0.5f * phiStep;
                if (thetaNr == minThetaNo) {
                    thetaStart = Math.min(thetaStart, (float) minThetaEdge);
                }
                if (thetaNr == maxThetaNo) {
                    thetaEnd = Math.max(thetaEnd, (float) maxThetaEdge);
                }
                if (phiNr == minPhiNo) {
                    phiStart = Math.min(phiStart, (float) minPhiEdge);
                }
                if (phiNr == maxPhiNo) {
                    phiEnd = Math.max(phiEnd, (float) maxPhiEdge);
                }
                CellKey cell =  new CellKey(rangeNo, thetaNr, phiNr);

                if (cellsDone.contains(cell)) {
                    continue;
                }
                // Arguments go in this order: the range span, the horizontal span with the
                // 90-degree shift removed, the vertical span, then the depth window used for
                // visibility.
                result.add(new GridCell(rangeStart, rangeEnd, thetaStart - 90, thetaEnd - 90, phiStart, phiEnd, 
                		config.minDepth.value(), config.maxDepth.value(), depthTransform));
                
                cellsDone.add(cell);
            }

        }
        this.cells = result;
    }

}
