/*
 * Builds a school's gravity-centre track and a movement speed for its latest contact run, and
 * exposes the results to the movement view. Contact is decided by id: the ids of
 * MorphologyAnalysis aspects whose closed flag is set are collected first, then each
 * SurfaceDistances entry looks up its own id. render replaces all lists on every call, so
 * getPositions and getContactFlags return what the most recent render produced, or null before the
 * first one. createDetails hands out one MovementRenderer, built lazily and shared.
 */
package no.torteno.promus.lsss.movement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import no.torteno.korona.analysis.items.Displayable;
import no.torteno.korona.analysis.items.VectorItem;
import no.torteno.promus.config.grid.GridSpec;
import no.torteno.promus.lsss.school.SaveJobScheduler;
import no.torteno.promus.lsss.school.School;
import no.torteno.promus.lsss.aspects.DetailsView;
import no.torteno.promus.lsss.aspects.NodeGroup;
import no.torteno.promus.lsss.aspects.Renderer;
import no.torteno.promus.lsss.morphology.MorphologyAnalysis;
import no.torteno.promus.lsss.surface.distance.SurfaceDistances;
import no.torteno.promus.model.Viewport;
import no.torteno.tools.math.geometry.Position;
import no.torteno.tools.params.Name;
import no.torteno.tools.progress.ProgressListener;

import org.jetbrains.annotations.Nullable;

public class GravityCenterProcessor extends Renderer {

    private MovementRenderer renderer;
    /**
     * Movement vector in m/s from the first to the last position of the latest contact run; it is
     * reset to zero at each render.
     */
    private final VectorItem calculateMovement = new VectorItem(new Name("GravityCenterMovement"), "m/s", "%.1f");
    private List<Position> positions;
    private List<Boolean> contactFlags;
    /**
     * One entry per consecutive pair of positions, so each segment list holds one element fewer
     * than positions.
     */
    private List<Position> segmentVectors;
    /**
     * True only when both ends of a segment are in contact.
     */
    private List<Boolean> segmentContactFlags;
    private List<Long> segmentTimes;


    protected GravityCenterProcessor(NodeGroup<? extends Renderer> parent) {
        super(parent);
    }

    public List<Boolean> getContactFlags() {
        return contactFlags;
    }

    @Nullable
    public List<Position> getPositions() {
        return positions;
    }

    @Override
    public void render(School school, Viewport vp, GridSpec specs, ProgressListener pl, boolean recalculate, SaveJobScheduler searcher) {
        Position firstContact = null;
        Position lastContact = null;
        long firstTime = 0L;
        long lastTime = 0l;
        int nPositions = 0;
        boolean prevCollision = false;
        calculateMovement.setValue(Position.ZERO);
        // Ids of entries whose morphology analysis is closed; duplicate ids collapse into one.
        Set<Long> contacts = new TreeSet<>();
        for (MorphologyAnalysis morphologyAnalysis : school.getAspects(MorphologyAnalysis.class)) {
            nPositions++;
            if (morphologyAnalysis.getClosed().isSet()) {
                contacts.add(morphologyAnalysis.getId());
            }
        }
        positions = new ArrayList<>(nPositions);
        contactFlags = new ArrayList<>(nPositions);
        // Math.max keeps the capacity at zero when there are no aspects, since ArrayList rejects a
        // negative initial capacity.
        segmentVectors = new ArrayList<>(Math.max(nPositions - 1, 0));
        segmentContactFlags = new ArrayList<>(Math.max(nPositions - 1, 0));
        segmentTimes = new ArrayList<>(Math.max(nPositions - 1, 0));
        Position lastPosition = null;
        long prevTime = 0l;
        boolean prevInContact = false;
        for (SurfaceDistances surfaceDistances : school.getAspects(SurfaceDistances.class)) {
            long xi = surfaceDistances.getId();
            Position position = surfaceDistances.getGravityCenterAbsolute();
            long time = surfaceDistances.getTime();
            boolean inContact = contacts.contains(xi);
            positions.add(position);
            contactFlags.add(inContact);
            if (inContact) {
                // A new run of contact entries starts here, so firstContact moves to the start of
                // the latest run, while lastContact follows every contact entry. Example: contacts
                // at 1000 and 2000 ms, a gap at 3000, then contacts at 4000 and 6000 give
                // firstTime 4000 and lastTime 6000.
                if (!prevCollision) {
                    prevCollision = true;
                    firstContact = position;
                    firstTime = time;
                }
                lastContact = position;
                lastTime = time;
                nPositions++;
            } else {
                prevCollision = false;
            }
            if (lastPosition != null) {
                segmentVectors.add(position.subtract(lastPosition));
                segmentTimes.add(time - prevTime);
                segmentContactFlags.add(inContact && prevInContact);
            }
            lastPosition = position;
            prevTime = time;
            prevInContact = inContact;
        }
        // This needs two contact entries with different times in the latest run; otherwise the
        // movement stays zero. In the example, the displacement is divided by 2.0 s.
        if (lastTime - firstTime > 0) {
            // Movement per second; the times are in milliseconds.
            calculateMovement.setValue(lastContact.subtract(firstContact).divide((lastTime - firstTime) * 0.001f));
        }
    }

    @Override
    public List<? extends Displayable> getItems() {
        return Collections.singletonList(calculateMovement);
    }

    @Override
    public DetailsView createDetails() {
        // Built on first request; later calls return the same instance.
        if (renderer == null) {
            renderer = new MovementRenderer(this);
        }
        return renderer;
    }
}
