package no.torteno.school.view;

import java.awt.Component;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;

import no.torteno.lsss.LsssContext;
import no.torteno.lsss.gui.modules.core.preprocessing.PreprocessingModule;
import no.torteno.profos.model.Cell;
import no.torteno.profos.model.Ping;
import no.torteno.profos.model.TargetInfo;
import no.torteno.profos.core.ProfosSession;
import no.torteno.omni.node.PingCanvas;
import no.torteno.school.School;
import no.torteno.school.SchoolRegistry;
import no.torteno.aspect.box.BoxAllPingsAspect;
import no.torteno.school.processing.aspect.id.MatchingIdItem;
import no.torteno.tools.ui.BusyDialog;

import org.jspecify.annotations.Nullable;

/**
 * Static utility methods for school plots.
 */
public final class SchoolTools {

    private SchoolTools() {
    }

    /**
     * Finds the school at the specified point in a ping canvas.
     *
     * @param point a point in the coordinate system of the canvas
     * @param canvas the ping canvas
     * @param project the current school project
     * @return a school, or null if no school was found
     */
    public static @Nullable School findSchoolAt(
            Point2D point, PingCanvas canvas, SchoolRegistry project) {
        // Without a hit tester there is nothing to hit-test against, so no school can be found.
        if (canvas.getHitTester() == null) {
            return null;
        }
        Cell query = canvas.cellAt(point);
        if (query == null) {
            return null;
        }
        final Ping ping = canvas.getCurrentPingNode();
        if (ping == null) {
            return null;
        }
        // The school is looked up by the key of the ping currently shown, so the same point can
        // give a different school on another ping.
        return project.findSchool(ping.getEntry(), query);
    }

    /**
     * Finds the nearest ping sample to the specified point on a ping canvas.
     *
     * @param point a point in the coordinate system of the canvas
     * @param canvas a ping canvas
     * @return the nearest point, or null if no ping within search radius
     */
    public static @Nullable TargetInfo findNearestSample(Point2D point, PingCanvas canvas) {
        if (canvas.getHitTester() == null) {
            return null;
        }
        // Distances are compared in ping space, and the search radius scales with zoom. For
        // example, zoom 2 gives radius 10, so only samples closer than 10 units qualify.
        point = canvas.screenToPing(point);
        final float radius = canvas.getZoom() * 5;
        // Squared distances are compared so no square root is needed. Radius 10 gives a limit of
        // 100.
        double bestDistance = radius * radius;
        TargetInfo bestSample = null;
        for (TargetInfo sample : canvas.getPlayback().getTargetTrack().getTargets().values()) {
            final double sampleDistance = point.distanceSq(canvas.fromSceneCoords(sample.getPosition(), 0));
            // The comparison is strict, so a sample exactly on the radius is excluded, and on
            // equal distances the first sample visited wins.
            if (sampleDistance < bestDistance) {
                bestDistance = sampleDistance;
                bestSample = sample;
            }
        }
        return bestSample;
    }

    /**
     * The monitor is attached right away, before the queued config apply has run on the event
     * dispatch thread.
     */
    public static void loadConfigAsync(ProfosSession session) {
        final PreprocessingModule preprocessing = session.getPreprocessing();
        final LsssContext host = session.getHost();
        // Apply the stored config settings on the event dispatch thread.
        SwingUtilities.invokeLater(() -> {
            if (preprocessing.getController().config.hasFile()) {
                preprocessing.getController().config.getLoader().load(host.getGui().getFrame(), true);
                session.loadTransducerSettings();
            } else {
                host.showMessage("No config file settings.");
            }
        });
        host.getMonitor().attach(preprocessing);
    }

    public static void removeSelectedSchools(SchoolRegistry project) {
        final Set<School> selection = project.getSelection().getSchools();
        // An empty selection commits nothing, so no empty undo step is created.
        if (!selection.isEmpty()) {
            project.mergeSchools(selection);
            project.getUndoManager().commit();
        }
    }

    public static void clearExcludedPings(SchoolRegistry project) {
        project.getSelection().getTeachersBySchool().forEach((s, pings) -> {
            // Each school is recorded before its mask is changed, so the undo step can restore the
            // removed pings.
            project.getUndoManager().snapshot(s);
            s.getMask().getMasks()
                    .keySet()
                    .removeAll(pings);
            project.retireSchool(s);
        });
        // A single commit after the loop makes all the changes one undo step. It runs even when no
        // pings are excluded.
        project.getUndoManager().commit();
    }

    public static List<School> findSchoolsInArea(SchoolRegistry project, Rectangle2D bounds) {
        // Every school needs a BoxAllPingsAspect here. The returned list is unmodifiable.
        return project.getSchools().stream().filter((var s) -> {
            return s.getAspects()
                    .getAllPings()
                    .findAspect(BoxAllPingsAspect.class)
                    .getBounds()
                    .intersects(bounds);
        }).toList();
    }

    /**
     * Waits until all current school parameter computations are finished.
     *
     * @param parent the parent component for the task monitor
     * @param session plot context
     * @return true if no computations were pending, otherwise the result of the wait task
     */
    public static boolean waitForComputations(@Nullable Component parent, ProfosSession session) {
        // Pending work from both loaders is summed. When it is zero, true is returned and no
        // dialog is shown.
        int pending = session.getOmniStore().getSchoolManager().getSchoolCount() + session.getVerticalStore().getSchoolManager().getSchoolCount();
        if (pending == 0) {
            return true;
        }
        return new BusyDialog(parent, "Waiting for school parameter computations").runWithProgress(context -> {
                    // Polls every 10 ms until both loaders report finished or the user cancels.
                    while (!context.isCancelled()
                            && (!session.getOmniStore().getSchoolManager().getTaskRunner().isFinished()
                            || !session.getVerticalStore().getSchoolManager().getTaskRunner().isFinished())) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            return;
                        }
                    }
                }).isDone();
    }

    /**
     * Formats the ID of a school for display purposes.
     *
     * @param school a school
     * @return a string with the school ID, or an empty string if unmatched
     */
    public static String formatSchoolId(School school) {
        int id = school.getAspect(MatchingIdItem.class)
                .getId();
        // -1 is the id an unmatched school holds, and it is shown as an empty string.
        return id == -1 ? "" : Integer.toString(id);
    }

    /**
     * Creates a sorted list of schools by ID.
     *
     * @param schools an unsorted collection of schools
     * @return a list of schools, sorted by ID
     */
    public static List<School> sortSchoolsById(Collection<School> schools) {
        // The input is copied, so the caller's collection is not reordered.
        List<School> list = new ArrayList<>(schools);
        // List.sort is stable, so schools with equal ids keep their input order.
        list.sort(Comparator.comparingInt(School::getId));
        return list;
    }
}
