/*
 * Echogram layer that turns each PROMBE school into a shape, using its period mapped through the
 * timeline and its depth range. It splits the shapes by whether the school is in the engine's
 * selection and passes both lists to SchoolHighlighter. The highlighter's hit test sets
 * hoveredSchool, and getTooltipText and createPopupMenu both return null while it is null.
 * Repaints follow changes to the view, the school store and the selection.
 */
package no.torteno.prombe.lsss.schools;

import java.awt.Point;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingMapping;
import no.torteno.lsss.ui.Painter;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.echogram.view.EchogramView;
import no.torteno.lsss.gui.echogram.layer.EchogramLayer;
import no.torteno.prombe.lsss.PrombeApp;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.schools.PingCalculator;
import no.torteno.prombe.lsss.engine.schools.School;
import no.torteno.prombe.lsss.engine.schools.SchoolCollection;
import no.torteno.prombe.lsss.engine.schools.SchoolSelection;
import no.torteno.prombe.lsss.engine.core.EngineSession;
import no.torteno.tools.range.FloatInterval;
import no.torteno.tools.range.Range2;
import no.torteno.tools.event.ListenerRegistry;
import no.torteno.prombe.common.resources.Icons;

import org.jetbrains.annotations.Nullable;

/**
 * Draws PROMBE schools and detects a user's mouse hover event to show school properties in a tooltip.
 *
 * @see PingCalculator
 */
public final class SchoolSelectionLayer extends EchogramLayer {

    private final EngineSession session;
    private final SchoolCollection schoolStore;
    private final SchoolSelection schoolSelection;
    /**
     * Mouseover school shape to show details tooltip.
     */
    @Nullable
    School hoveredSchool;

    public SchoolSelectionLayer(
        final PrombeApp app,
        final OverlayContext parent,
        final EchogramView clientProps
    ) {
        super(parent, clientProps);
        PrombeEngine engine = app.getEngine();
        this.session = engine.getSession();
        this.schoolStore = engine.getSchoolRegistry();
        this.schoolSelection = engine.getSelection();
    }

    @Override
    protected void registerListeners(final ListenerRegistry binder) {
        // Both the store's change signal and its listeners are registered, so either kind of store
        // event triggers a repaint.
        binder.register(
            getRepaint(), new Object[]{
                getView().getChanges(),
                schoolStore.getChangeSignal(),
                schoolStore.getListeners(),
                schoolSelection.getChangeSignal()
            }
        );
    }

    @Override
    protected Painter createPainter() {
        Set<School> schools = schoolStore.getSchools();

        // An empty store returns the empty painter before any lists are built.
        if (schools.isEmpty()) {
            return EMPTY_PAINTER;
        }

        Set<School> selected = schoolSelection.getSchools();
        // The capacity is floored at zero because the selection can be larger than the store. With
        // 3 schools and 5 selected it gives 0, where -2 would make the ArrayList constructor throw
        // IllegalArgumentException.
        List<SchoolShape> unselected = new ArrayList<>(Math.max(0, schools.size() - selected.size()));
        List<SchoolShape> selectedShapes = new ArrayList<>(selected.size());
        schools.forEach(school -> {
            Shape schoolShape = createSchoolShape(school);

            // A null shape means an empty depth range or a school wholly outside the panel width,
            // and such a school goes into neither list.
            if (schoolShape != null) {
                SchoolShape path = new SchoolShape(school, schoolShape);
                if (selected.contains(school)) {
                    selectedShapes.add(path);
                } else {
                    unselected.add(path);
                }
            }
        });

        // If every school was dropped, the empty painter is returned instead of a highlighter with
        // nothing to draw.
        return unselected.isEmpty() && selectedShapes.isEmpty()
            ? EMPTY_PAINTER
            : new SchoolHighlighter(this, unselected, selectedShapes);
    }

    /**
     * Translates the school's ping range into pixel coordinates in the visible LSSS panel.
     *
     * @return path to draw in LSSS panel, or null when outside panel's region
     */
    @Nullable
    private Shape createSchoolShape(School schoolAtLsssPings) {
        // The period is mapped through the timeline's toLsssRange before any pixel work; the same
        // view then serves as both the x axis and the y axis.
        PingRange schoolFrame = session.getTimeline().toLsssRange((Range2) schoolAtLsssPings.getPeriod());
        FloatInterval depthRange = schoolAtLsssPings.getParameterResult().values.depthRange;

        return SchoolShape.createSchoolShape(
            getView(),
            schoolFrame,
            getView(),
            depthRange
        );
    }

    @Override
    public boolean isDraggable() {
        return false;
    }

    @Override
    public String getTooltipText(final Point point) {
        if (hoveredSchool == null) {
            return null;
        }

        // The pixel x becomes a time from the view. That time is converted by the timeline and
        // then snapped to the nearest ping of the current frame by time, and this ping goes to
        // PingCalculator with the hovered school.
        long pixelDateTime = (long) getView().valueAt(point.x, PingMapping.TIME);
        long lsssPingIndex = session.getTimeline().toPrombeTime(pixelDateTime);
        PingIndex lsssPingAt
            = session.getCurrentFrame().getClosestPingIndex(PingMapping.ofTime(lsssPingIndex), PingMapping.TIME);

        return PingCalculator.buildTooltip(hoveredSchool, lsssPingAt, schoolStore.getSerializer());
    }

    @Override
    public JPopupMenu createPopupMenu(final Point point) {
        if (hoveredSchool == null) {
            return null;
        }

        JPopupMenu popup = new JPopupMenu();
        JMenuItem delete = Icons.DELETE.apply(popup.add("Delete school"));

        // The lambda reads hoveredSchool when the item fires, not when the menu is built, so it
        // deletes whichever school is hovered at that moment.
        delete.addActionListener(e -> schoolStore.removeSchool(hoveredSchool));

        // The selection is read once when the menu is built. Merge is enabled only for two or more
        // schools, and it merges that captured set.
        Set<School> selected = schoolSelection.getSchools();

        JMenuItem merge = popup.add("Merge selected schools");
        merge.setEnabled(selected.size() > 1);
        merge.addActionListener(e -> schoolStore.mergeSchools(selected));

        return popup;
    }
}
