/*
 * Draws each stored school as a dashed quadrilateral on the echogram and offers a tooltip and a
 * context menu for the school under the pointer. Each rebuild reads the registry's schools and the
 * current selection. It turns each school's time span and depth bounds into a screen path, then
 * sorts the results into selected and unselected lists for SchoolDrawable. The tooltip and menu
 * only act once that drawable's hit test has set hoveredSchool. Delete and merge actions go back
 * to the registry, whose version and observable are among the rebuild triggers.
 */
package no.torteno.prombe.lsss.overlay;

import java.awt.Point;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import no.torteno.korona.data.model.TimeLookup;
import no.torteno.korona.data.model.TimeRange;
import no.torteno.korona.data.model.Timestamp;
import no.torteno.lsss.display.DisplayContext;
import no.torteno.lsss.display.Drawable;
import no.torteno.lsss.display.echogram.EchogramView;
import no.torteno.lsss.display.echogram.layers.EchogramLayer;
import no.torteno.lsss.plot.TimeMapping;
import no.torteno.prombe.lsss.PrombePlugin;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.context.EngineState;
import no.torteno.prombe.lsss.engine.schools.School;
import no.torteno.prombe.lsss.engine.schools.SchoolRegistry;
import no.torteno.prombe.lsss.engine.schools.SchoolSet;
import no.torteno.prombe.lsss.engine.schools.SchoolTooltips;
import no.torteno.tools.Pair;
import no.torteno.tools.events.InputRegistry;
import no.torteno.tools.gui.menu.MenuItemStyles;
import no.torteno.tools.range.NumericRange;

import org.jetbrains.annotations.Nullable;

public class SchoolLayer extends EchogramLayer {

    private final EngineState engine;
    private final SchoolRegistry schoolStore;
    private final SchoolSet selection;

    /**
     * Set by SchoolDrawable.hitTest; it is null when the last tested area touched no school.
     */
    @Nullable
    School hoveredSchool;


    public SchoolLayer(DisplayContext context, EchogramView owner) {
        super(context, owner);
        PrombeEngine pb = ((PrombePlugin) getPlugin(PrombePlugin.class)).getEngine();
        engine = pb.getGeometry();
        schoolStore = pb.getResultSink();
        selection = pb.getResultWriter();
    }

    @Override
    protected void registerInputs(InputRegistry hub) {
        // Rebuild as schools, the selection or the echogram axes change
        hub.subscribeAll(getRepaintListener(),
                schoolStore.getVersion(), schoolStore.getObservable(),
                selection.getVersion(), getEchogram().getAxisChanges());
    }

    @Override
    protected Drawable createDrawable() {
        final Set<School> schools = schoolStore.getSchools();
        final Set<School> selected = selection.getSchools();
        // The estimate is clamped at zero in case the selection is larger than the registry. For
        // example, 10 schools with 3 selected reserves 7 slots.
        final List<Pair<School, Path2D.Float>> paths = new ArrayList<>(Math.max(0, schools.size() - selected.size()));
        final List<Pair<School, Path2D.Float>> selectedPaths = new ArrayList<>(selected.size());
        schools.forEach(s -> {
            Pair<School, Path2D.Float> path = toDrawable(s);
            // Schools with empty depth bounds end up in neither list, so they are never drawn or
            // hit-tested.
            if (path != null) {
                if (selected.contains(s)) {
                    selectedPaths.add(path);
                } else {
                    paths.add(path);
                }
            }
        });
        return new SchoolDrawable(this, paths, selectedPaths);
    }

    @Nullable
    private Pair<School, Path2D.Float> toDrawable(School s) {
        NumericRange bounds = s.getParameters().bounds.depthRange;
        if (bounds.isEmpty()) {
            // If the bounds are empty we can neither draw nor select the target
            return null;
        }
        final TimeMapping context = engine.getContext();
        final TimeRange extent = s.getRange();
        // Retrieve borders of the school
        final float dx1 = getTimeAxis().timeToX(context.toEchogramTime(((Timestamp) extent.start).getTime()));
        // The timestamps at those columns go to the depth axis, which takes a time along with each
        // depth when computing y.
        final Timestamp t1 = getTimeAxis().toTimestamp(dx1);
        final float dx2 = getTimeAxis().timeToX(context.toEchogramTime(((Timestamp) extent.end).getTime()));
        final Timestamp t2 = getTimeAxis().toTimestamp(dx2);
        // A path representing full school body
        Path2D.Float path = new Path2D.Float(Path2D.WIND_NON_ZERO, 4);
        path.moveTo(dx1, getDepthAxis().toY(bounds.low, t1));
        path.lineTo(dx1, getDepthAxis().toY(bounds.high, t1));
        path.lineTo(dx2, getDepthAxis().toY(bounds.high, t2));
        path.lineTo(dx2, getDepthAxis().toY(bounds.low, t2));
        path.closePath();
        return Pair.of(s, path);
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public String getTooltip(Point p) {
        if (hoveredSchool == null) {
            return null;
        } else {
            // The pointer column is mapped to echogram time and then engine time. The nearest
            // timestamp in the data section gives the sample the tooltip describes.
            long t = getTimeAxis().xToTime(p.x);
            long ping = engine.getContext().toEngineTime(t);
            Timestamp sample = engine.getDataSection().findTimestamp(TimeLookup.at(ping), TimeLookup.NEAREST);
            return SchoolTooltips.tooltipText(hoveredSchool, sample, schoolStore.getSerializer());
        }
    }

    @Override
    public JPopupMenu createContextMenu(Point p) {
        if (hoveredSchool == null) {
            return null;
        } else {
            JPopupMenu menu = new JPopupMenu();
            ((JMenuItem) MenuItemStyles.DELETE.apply(menu.add("Delete school")))
                    .addActionListener(e -> {
                        schoolStore.removeSchool(hoveredSchool);
                    });
            // Add merger
            Set<School> selected = selection.getSchools();
            JMenuItem item = menu.add("Merge selected schools");
            // Merging is enabled only with at least two selected schools.
            item.setEnabled(selected.size() > 1);
            item.addActionListener(e -> {
                schoolStore.mergeSchools(selected);
            });
            return menu;
        }
    }
}
