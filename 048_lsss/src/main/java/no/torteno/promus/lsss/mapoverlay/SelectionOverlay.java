/*
 * Map overlay that outlines the selected and coselected schools and lets a click pick one.
 * recomputeDisplayData turns each school's volume-correction outline into a screen path and keeps
 * those that touch the map bounds. The resulting SelectionDisplayData sets the shared nearest
 * field from its hover test, and mouseClicked acts on whatever that field holds. Outlines are
 * rebuilt when the map area or any of the selection's change managers fire, and on selection
 * events of one type.
 */
package no.torteno.promus.lsss.mapoverlay;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Path2D;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.modules.map.MapModule;
import no.torteno.lsss.modules.map.overlays.BaseMapOverlay;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.school.model.SchoolContext;
import no.torteno.promus.lsss.school.model.SchoolSelection;
import no.torteno.promus.lsss.school.model.component.volume.VolumeCorrectionSource;
import no.torteno.tools.listening.ListenerRegistry;

import org.jspecify.annotations.Nullable;

public final class SelectionOverlay extends BaseMapOverlay
{
    final SchoolSelection selector;
    /**
     * Written by SelectionDisplayData.intersects on hover and read by mouseClicked; null means no
     * outline is under the cursor.
     */
    @Nullable
    SchoolContext nearest;

    public SelectionOverlay(ModuleInfo<PromusPlugin> info, MapModule mapModule)
    {
        super(info, mapModule);
        selector = info.plugin().getEngine().getSchoolSelection();
    }

    @Override
    protected void onEnable(ListenerRegistry listeners)
    {
        listeners.add(createRecomputeListener(), List.of(
                getMapModule().getGeographicalAreaChangeManager(),
                selector.getSchoolsChangeManager(),
                selector.getCurrentChangeManager(),
                selector.getCoselectedChangeManager(),
                selector.getVisibilityChangeManager()));
        // Events of other types are ignored; only this one type forces a rebuild beyond the change
        // managers above.
        listeners.add(selector.getEvents(), newExecListener(ev ->
        {
            if (ev.getType() == 100)
            {
                recompute();
            }
        }));
    }

    @Override
    protected void onDisable()
    {
        // Cleared so that a click after the overlay is enabled again cannot act on a school found
        // before it was disabled.
        nearest = null;
    }

    @Override
    public void onActivate()
    {
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    @Override
    public void mouseClicked(MouseEvent evt)
    {
        // Copied to a local so the null check and the use see the same value even if a hover test
        // rewrites the field.
        final SchoolContext n = nearest;
        if (n != null)
        {
            // Control-click adds the school to the existing selection, while a plain click passes
            // it to select instead.
            if (evt.isControlDown())
            {
                selector.addToSelection(List.of(n));
            }
            else
            {
                selector.select(n);
            }
        }
    }

    @Override
    protected @Nullable OverlayDisplayData recomputeDisplayData()
    {
        // A set merges schools that are both selected and coselected, so each outline is built
        // once.
        final Set<SchoolContext> contexts = new HashSet<>(selector.getSchools());
        contexts.addAll(selector.getCoselected());

        // Outlines are tested against the map component's own bounds, so schools wholly off screen
        // are dropped.
        final Rectangle viewport = getMapModule().getBounds();

        final List<SchoolOutline> markers = contexts
                .stream()
                .<SchoolOutline>mapMulti((school, sink) ->
                {
                    // The outline is converted to screen space with the map's current geo
                    // transform, which is why a change of geographic area triggers a recompute.
                    final Path2D outline = school.getComponents()
                            .get(VolumeCorrectionSource.class)
                            .getOutline()
                            .toPath(getMapModule().getGeoTransform());
                    if (outline.intersects(viewport))
                    {
                        // We could calculate the bounds here instead of in
                        // SelectionDisplayData.intersects to avoid calculating it for
                        // every mouse-over event on the canvas.
                        sink.accept(new SchoolOutline(school, outline));
                    }
                })
                .toList();
        // Null rather than empty display data when no outline is visible.
        if (markers.isEmpty())
        {
            return null;
        }
        return transformed(new SelectionDisplayData(this, markers));
    }
}
