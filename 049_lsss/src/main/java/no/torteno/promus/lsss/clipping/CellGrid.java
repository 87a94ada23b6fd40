/*
 * Turns one ping's samples into wireframe cells on a spherical grid and draws them with OpenGL.
 * buildCells reads the echo geometry attached to the ping and derives grid steps, index limits and
 * edge bounds from the grid settings. It then walks every record and keeps the range bins whose
 * theta and phi indices and sample span fall inside the configured intervals, creating one Cell
 * per distinct (bin, theta, phi). drawCells outlines each visible cell from whatever list the last
 * completed buildCells stored.
 */
package no.torteno.promus.lsss.clipping;

import com.jogamp.opengl.GL2;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.data.echo.model.beam.ChannelHeader;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.promus.lsss.config.PromusGridConf;
import no.torteno.promus.lsss.engine.database.grid.GridIndexer;
import no.torteno.tools.graphics.GlUtil;
import no.torteno.tools.math.vector.Projection;
import no.torteno.tools.range.IntRange;
import no.torteno.tools.range.FloatInterval;
import no.torteno.tools.ui.Colors;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class CellGrid {

    private List<Cell> cells = new ArrayList<>();

    void drawCells(GL2 gl) {
        // Pushing the line and polygon state lets glPopAttrib at the end undo the wireframe mode
        // set next.
        gl.glPushAttrib(GL2.GL_LINE_BIT | GL2.GL_POLYGON_BIT);
        gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_LINE);
        FloatBuffer colorBuffer = FloatBuffer.wrap(Colors.GRID_COLOR.getColorComponents(null));
        gl.glColor3fv(colorBuffer);

        for (Cell cell : cells) {
            if (!cell.isVisible()) {
                continue;
            }
            GlUtil.drawCube(gl, cell.getVertices());
        }
        gl.glPopAttrib();
    }

    void buildCells(Ping region, Projection projection, PromusGridConf settings) {
        EchoConfiguration geometry = (EchoConfiguration) region.getAttributes().get(EchoConfiguration.class);
        // Without the echo configuration nothing is rebuilt, and the previous cells stay in place.
        if (geometry == null) {
            return;
        }

        float defaultThetaStep = (float) Math.toDegrees(geometry.getThetaStep());
        // Angles are shifted by 90 degrees before indexing, and indices are one-based. A theta
        // start of -45° with a 1.5° step gives round(45 / 1.5) + 1 = 31.
        double thetaStartOffset = 90.0 + Math.toDegrees(geometry.getThetaStart());
        double thetaEndOffset = 90.0 + Math.toDegrees(geometry.getThetaEnd());
        double thetaMin = 90.0 + Math.toDegrees(geometry.getThetaMin());
        double thetaMax = 90.0 + Math.toDegrees(geometry.getThetaMax());

        float usedThetaStep = settings.thetaStep.getValue();
        if (settings.useDefaultThetaStep.getValue()) {
            usedThetaStep = defaultThetaStep;
        }

        int startTheta = (int) Math.round(thetaStartOffset / usedThetaStep) + 1;
        int endTheta = (int) Math.round(thetaEndOffset / usedThetaStep) + 1;

        float defaultPhiStep = (float) Math.toDegrees(geometry.getPhiStep());
        int firstPing = Math.max((int) ((FloatInterval) settings.rowInterval.get()).lo, 1);
        // The phi start comes from the last row of the row interval and the end from the first
        // row, clamped to at least row 1. Each row index is scaled by the row length before
        // getPhiAngle.
        double phiStartDeg = Math.toDegrees(geometry.getPhiAngle(((int) ((FloatInterval) settings.rowInterval.get()).hi - 1) * geometry.getRowLength() + 1));
        double phiEndDeg = Math.toDegrees(geometry.getPhiAngle((firstPing - 1) * geometry.getRowLength() + 1));
        // The outer phi edges are widened by half the default phi step.
        double phiMin = phiStartDeg - (double) defaultPhiStep * 0.5;
        double phiMax = phiEndDeg + (double) defaultPhiStep * 0.5;

        float usedPhiStep = settings.phiStep.getValue();
        if (settings.useDefaultPhiStep.getValue()) {
            usedPhiStep = defaultPhiStep;
        }

        int startPhi = (int) Math.round(phiStartDeg / usedPhiStep) + 1;
        int endPhi = (int) Math.round(phiEndDeg / usedPhiStep) + 1;

        float binSize = settings.binSize.getValue();
        if (settings.useHeaderBinSize.getValue()) {
            ChannelHeader header = region.getHeader();
            if (header != null) {
                binSize = header.getBinSize();
            }
        }

        List<Cell> generated = new ArrayList<>();
        // Each (range bin, theta, phi) cell is added only once
        Set<CellKey> keys = new HashSet<>();

        for (ChannelData sample : region.getRecords()) {
            // The lower depth handed to rangeBins is the deeper of the range interval start and
            // the sample's own start depth.
            float minDepth = Math.max(((FloatInterval) settings.rangeInterval.get()).lo, sample.getStartDepth());
            int theta = GridIndexer.thetaIndex(sample.getChannel(), geometry, (float) Math.toRadians(usedThetaStep), settings.useDefaultThetaStep.getValue());
            if (theta < startTheta || theta > endTheta) {
                continue;
            }
            int phi = GridIndexer.phiIndex(sample.getChannel(), geometry, (float) Math.toRadians(usedPhiStep), settings.useDefaultPhiStep.getValue());
            if (phi < startPhi || phi > endPhi) {
                continue;
            }

            Map<IntRange, Integer> rangeMap = GridIndexer.rangeBins(binSize, settings.useHeaderBinSize.getValue(), sample.getSampleDistance(), sample.getFirstSampleIndex(), sample.getSampleCount(), minDepth);
            int levelMin = sample.getSampleIndex(((FloatInterval) settings.rangeInterval.get()).lo);
            int levelMax = sample.getSampleIndex(((FloatInterval) settings.rangeInterval.get()).hi);

            for (Map.Entry<IntRange, Integer> entry : rangeMap.entrySet()) {
                int level = entry.getValue();
                IntRange range = entry.getKey();
                // The strict comparisons keep only bins that overlap the sample span of the range
                // interval; a bin that merely touches levelMin or levelMax is skipped.
                if (range.start < levelMax && range.end > levelMin) {
                    // Levels are one-based, so level 3 with a bin size of 5 spans 10 to 15.
                    float yMin = (level - 1) * binSize;
                    float yMax = yMin + binSize;
                    // Each cell is centred on its index: theta 31 with a 1.5° step spans 44.25° to
                    // 45.75°.
                    float xMin = (theta - 1) * usedThetaStep - 0.5F * usedThetaStep;
                    float xMax = (theta - 1) * usedThetaStep + 0.5F * usedThetaStep;
                    float zMin = (phi - 1) * usedPhiStep - 0.5F * usedPhiStep;
                    float zMax = (phi - 1) * usedPhiStep + 0.5F * usedPhiStep;

                    // Edge cells are stretched to the sector's full theta and phi limits so the
                    // outer shell is not cut short.
                    if (theta == startTheta) {
                        xMin = (float) Math.min(xMin, thetaMin);
                    }
                    if (theta == endTheta) {
                        xMax = (float) Math.max(xMax, thetaMax);
                    }
                    if (phi == startPhi) {
                        zMin = (float) Math.min(zMin, phiMin);
                    }
                    if (phi == endPhi) {
                        zMax = (float) Math.max(zMax, phiMax);
                    }

                    CellKey key = new CellKey(level, theta, phi);
                    // The first sample that reaches a key creates the cell; later samples with the
                    // same indices add nothing.
                    if (!keys.contains(key)) {
                        // Range goes into Cell's x slots, theta shifted back by 90 degrees into y,
                        // and phi into z, matching how Cell treats x as the radius.
                        Cell cell = new Cell(yMin, yMax, xMin - 90.0F, xMax - 90.0F, zMin, zMax,
                                ((FloatInterval) settings.projectionInterval.get()).lo, ((FloatInterval) settings.projectionInterval.get()).hi, projection);
                        generated.add(cell);
                        keys.add(key);
                    }
                }
            }
        }

        // The list is replaced only after the loop finishes, so drawCells keeps showing the old
        // cells until this point.
        this.cells = generated;
    }

}
