/*
 * Builds and draws the ping track for SeekLayer: a thin blue outline, plus a wide round-capped
 * band that is blue for normal pings and grey for pings that DataFileLabels marks as excluded. The
 * constructor attaches two PingTracks to the same data file set. One writes the outline, and the
 * other routes each ping into the fill or the rim path, both shifted sideways by the band's
 * centre. The band width is the last ping's depth times the view scale, multiplied by how far the
 * beam sector reaches to each side at the current transducer orientation. Hit tests use the
 * outline only.
 */
package no.torteno.promus.lsss.overlay;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.lsss.panel.LayerPainter;
import no.torteno.lsss.gui.map.layer.PingTrack;
import no.torteno.promus.core.sonar.BeamSector;
import no.torteno.tools.MathUtils;
import no.torteno.tools.ui.Dialogs;
import no.torteno.tools.ui.path.OffsetPathSink;
import no.torteno.tools.ui.path.PathSink;

final class ProfileShape extends LayerPainter {

    /**
     * SeekLayer reads this track for isEmpty and findNearest.
     */
    final PingTrack marker;
    private final Path2D outline = new Path2D.Float();
    private final Path2D fillPath = new Path2D.Float();
    private final Path2D rimPath = new Path2D.Float();
    private final BasicStroke stroke;

    final SeekLayer owner;
    
    ProfileShape(final SeekLayer layer, DataFileSet sampleSupplier) {
        super(layer);
        // The owner must be set before computeScale and the offset methods run, because they read
        // its view and settings.
        this.owner = layer;
        
        marker = new PingTrack(layer.getView(), sampleSupplier);
        PingTrack beam = new PingTrack(layer.getView(), sampleSupplier);
        
        final float scale = computeScale(sampleSupplier);
        
        final BeamSector sector = sectorOf(sampleSupplier);

        final float begin = leftOffset(sector);
        final float end = rightOffset(sector);

        // The stroke width is (end + |begin|) × scale. For example, begin -0.5, end 0.5 and scale
        // 20 give a band 20 wide.
        stroke = new BasicStroke((end + Math.abs(begin)) * scale, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
        marker.setSink(PathSink.fromPath(outline));

        // beam composite parts: the excluded pings are highlighted
        final var highlight = layer.dataFileLabels;

        // Both beam sinks shift by the band's centre, (end + begin) × scale / 2. For example,
        // begin -0.5, end 1 and scale 20 give a shift of 5.
        final OffsetPathSink fillBeam = new OffsetPathSink(PathSink.fromPath(fillPath), (end + begin) * scale / 2f, 1);
        final OffsetPathSink highlightBeam = new OffsetPathSink(PathSink.fromPath(rimPath), (end + begin) * scale / 2f, 1);

        // The exclusion test runs when the track hands over each ping, so it uses the labels as
        // they are at that moment.
        beam.setSinkFunction(s -> {
            if (highlight.isExcluded(s.getPingNumber())) {
                return highlightBeam;
            }
            return fillBeam;
        });
    }

    private float computeScale(final DataFileSet sampleSupplier) {
        if (sampleSupplier.isEmpty()) {
            // An empty set gives scale 0, so the band has zero width.
            return 0;
        }

        // Uses the upper bound of the depth range of the ping just before the total range's upper
        // end.
        final float depth = sampleSupplier.getPing(sampleSupplier.previous(sampleSupplier.getTotalRange().upper))
                .getDepthRange().upper.floatValue();
        final float scale = (float) owner.getView().getScale();
        return scale * depth;
    }
    
    /**
     * The orientation is in degrees and the sector angles are in radians. If orientation plus
     * start is below 90° and orientation plus end is at or above 90°, the sector reaches fully to
     * this side. Otherwise the result is -max(0, sin(o+start), sin(o+end)). For example, o = 0 and
     * a sector of -30° to 30° gives -0.5.
     */
    private float leftOffset(final BeamSector indicator) {
        if (owner.settings.transducerOrientation.getFloat() + Math.toDegrees(indicator.getStartAngle()) < 90
                && owner.settings.transducerOrientation.getFloat() + Math.toDegrees(indicator.getEndAngle()) >= 90) {
            return -1;
        }
        return (float) -MathUtils.max(0,
            Math.sin(Math.toRadians(owner.settings.transducerOrientation.getFloat()) + indicator.getStartAngle()),
            Math.sin(Math.toRadians(owner.settings.transducerOrientation.getFloat()) + indicator.getEndAngle()));
    }

    /**
     * This mirrors leftOffset around 270° with the sines negated. For o = 0 and -30° to 30°, it
     * gives max(0, 0.5, -0.5) = 0.5.
     */
    private float rightOffset(final BeamSector indicator) {
        if (owner.settings.transducerOrientation.getFloat() + Math.toDegrees(indicator.getStartAngle()) < 270
                && owner.settings.transducerOrientation.getFloat() + Math.toDegrees(indicator.getEndAngle()) >= 270) {
            return 1;
        }
        return (float) MathUtils.max(0,
            -Math.sin(Math.toRadians(owner.settings.transducerOrientation.getFloat()) + indicator.getStartAngle()),
            -Math.sin(Math.toRadians(owner.settings.transducerOrientation.getFloat()) + indicator.getEndAngle()));
    }

    private static BeamSector sectorOf(final DataFileSet sampleSupplier) {
        if (sampleSupplier.isEmpty()) {
            // An empty set falls back to BeamSector.DEFAULT instead of reading a ping.
            return BeamSector.DEFAULT;
        }
        return BeamSector.of(sampleSupplier.getPing(sampleSupplier.previous(sampleSupplier.getTotalRange().upper)));
    }

    @Override
    protected void draw(final Graphics2D g) {
        // The outline is drawn first, then the fill, then the rim, so excluded pings end up on
        // top.
        g.setColor(Color.BLUE);
        g.setStroke(Dialogs.DEFAULT_STROKE);
        g.draw(outline);

        // Blue at alpha 128 of 255.
        g.setColor(new Color(0, 0, 230, 128));
        g.setStroke(stroke);
        g.draw(fillPath);

        g.setColor(new Color(153, 153, 153, 128));
        g.setStroke(stroke);
        g.draw(rimPath);
    }
    
    @Override
    public boolean intersects(final Rectangle2D searchBox) {
        // Only the thin outline is tested, not the wide band.
        return Dialogs.outlineIntersects(outline, searchBox);
    }
    
}
