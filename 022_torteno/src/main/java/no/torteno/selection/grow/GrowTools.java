/*
 * Bundles the grow parameters, playback, canvas and school registry that grow operations share,
 * and offers the ways a grow can start. Most entry points turn their input into a CellFilter that
 * picks the seed frames and cells. They pass it, together with this object, to GrowRunner, which
 * reads the four parts back through the getters. growFrom works on its own: it paints a brush disk
 * straight into a new school and commits it for undo.
 */
package no.torteno.selection.grow;

import java.awt.Component;
import java.awt.geom.Point2D;
import java.util.Set;

import no.torteno.profos.model.Ping;
import no.torteno.profos.model.DataEntry;
import no.torteno.profos.model.Cell;
import no.torteno.b.b.b.mask.MaskBuilder;
import no.torteno.grid.transform.GridMapper;
import no.torteno.b.b.b.mask.MaskSet;
import no.torteno.profos.model.TargetInfo;
import no.torteno.playback.PlaybackModel;
import no.torteno.omni.node.PingCanvas;
import no.torteno.school.SchoolRegistry;
import no.torteno.grid.filter.CellFilter;
import no.torteno.echo.school.detection.MaskFilter;
import no.torteno.school.detection.MaskMap;
import no.torteno.grid.filter.PresenceFilter;
import no.torteno.school.detection.SchoolParameters;
import no.torteno.selection.grow.ops.GrowRunner;
import no.torteno.tools.MathUtils;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.param.ValueParameter;
import no.torteno.tools.param.gui.ParameterDialog;
import no.torteno.tools.param.gui.ParameterEditor;

import org.jspecify.annotations.Nullable;

/**
 * A facade of sorts over the app for the region growers.
 */
public final class GrowTools {

    private final SchoolParameters parameters;
    private final PlaybackModel playback;
    private final PingCanvas canvas;
    private final SchoolRegistry registry;

    public GrowTools(SchoolParameters parameters, PlaybackModel playback,
            PingCanvas canvas, SchoolRegistry registry) {
        this.parameters = parameters;
        this.playback = playback;
        this.canvas = canvas;
        this.registry = registry;
    }

    public SchoolParameters getParameters() {
        return parameters;
    }

    public PlaybackModel getPlayback() {
        return playback;
    }

    public PingCanvas getCanvas() {
        return canvas;
    }

    public SchoolRegistry getRegistry() {
        return registry;
    }

    /**
     * Only parameters that are ValueParameter instances get an editor; any others are left out of
     * the dialog.
     */
    public void showDialog(Component parent) {
        new ParameterDialog(parent, "Grow parameters", parameters)
            .content(new ParameterEditor(parameters.getParameters().stream()
                .filter(ValueParameter.class::isInstance).map(p -> (ValueParameter<?>) p).toList())
                .getEditorComponent())
            .show();
    }

    /** Grows the provided school. */
    public void growSchool(DataEntry key) {
        GrowRunner.run(this, new SchoolFilter(this, key));
    }

    /** Grows within the given mask of the given frame. */
    public void growWithMask(DataEntry key, MaskSet mask) {
        GrowRunner.run(this, new MaskFilter(key, mask, true));
    }

    public void growEntry(TargetInfo pick) {
        // Matches every target in the track that has the pick's id, in all frames, not only the
        // picked entry itself.
        GrowRunner.run(this, collectMatches(pick.getId(), Set.of()));
    }

    public void growSet(Set<TargetInfo> picks) {
        // A null id turns the id test off, so only targets in the set match.
        GrowRunner.run(this, collectMatches(null, picks));
    }

    /**
     * Claims every valid cell of the ping within the brush disk around the map
     * point that no existing school holds yet, with no connectivity check, and
     * commits them as a new school.
     */
    public void growFrom(Ping ping, Point2D mapPoint) {
        MaskSet seed = new MaskSet(ping);
        // Cells already held by a school on this ping are gathered first, so the brush never
        // claims them a second time.
        registry.findSchoolsWith(ping.getEntry()).forEach(school -> {
            MaskSet mine = school.getMask().getMask(ping.getEntry());
            if (mine != null) {
                seed.merge(mine);
            }
        });
        // Squared once so each cell can be compared with distanceSq without a square root; a
        // radius of 3 gives 9.
        double radius = MathUtils.sqr(parameters.diskRadius.getValue());
        MaskBuilder valid = new MaskBuilder(ping, playback.getTransducerSettings());
        GridMapper transform = new GridMapper(playback.getTransducerSettings(), ping);
        // The disk is measured in the ping's plane, in metres like its radius.
        Point2D centre = transform.toPixel(new GeoPoint(mapPoint.getX(), mapPoint.getY()));
        MaskSet total = new MaskSet(ping);
        for (int y = 0; y < total.getBeamCount(); y++) {
            for (int x = 0; x < total.getSampleCount(); x++) {
                if (seed.isMaskedAt(y, x)) {
                    continue;
                }
                if (valid.isMasked(y, x)
                        && !(centre.distanceSq(transform.toPixel(transform.cellCentre(new Cell(y, x)))) > radius)) {
                    // Each claimed cell is a one-column range, from x to x + 1.
                    total.getOrCreateMask(y).maskRange(x, x + 1);
                }
            }
        }
        // A brush that claims nothing creates no school and commits no undo step.
        if (total.isEmpty()) {
            return;
        }
        MaskMap result = new MaskMap();
        result.mergeMask(ping.getEntry(), total);
        registry.createSchool(result);
        registry.getUndoManager().commit();
    }

    private CellFilter collectMatches(@Nullable Integer id, Set<TargetInfo> picks) {
        MaskMap total = new MaskMap();
        // Each target that is picked, or carries the id, marks the one cell under its position in
        // the mask of its frame.
        playback.getTargetTrack().getTargets().forEach((frame, entry) -> {
            if (picks.contains(entry) || (id != null && entry.getId() == id)) {
                Ping ping = playback.getScene().getPing(frame);
                Cell query = new GridMapper(playback.getTransducerSettings(), ping)
                        .cellAt(entry.getPosition());
                // Positions that fall off the grid, or past the frame's last column, are skipped.
                if (query == null || query.getColumn() >= ping.getFrame().getColumns()) {
                    return;
                }
                MaskSet mask = total.getMask(frame);
                // Masks are made lazily, so frames with no usable target get no mask.
                if (mask == null) {
                    mask = new MaskSet(ping);
                    total.putMask(frame, mask);
                }
                mask.getOrCreateMask(query.getRow()).maskRange(query.getColumn(), query.getColumn() + 1);
            }
        });
        // GrowRunner and RegionGrower ask this filter both which frames to grow and which cells to
        // seed from.
        return new PresenceFilter(total, true);
    }

}
