/*
 * Draws the bounding box and number of each school whose bounds touch the visible area, with
 * selected schools in their own path and colour. The constructor picks the registry and stroke by
 * runtime subclass, so ZoneOutlineTool and ZoneDashedTool show different school sets with the same
 * code. Each visible school's projected box is appended to one of two paths and gets a label, and
 * a count of drawn boxes below 1000 makes ZoneLayer use this tool's stroke.
 */
package no.torteno.b.c.d.layer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import no.torteno.lsss.gui.Renderable;
import no.torteno.lsss.gui.ViewContext;
import no.torteno.lsss.gui.map.MapView;
import no.torteno.lsss.gui.map.tool.MapTool;
import no.torteno.profos.feature.ProfosPlugin;
import no.torteno.profos.data.ProfosModule;
import no.torteno.profos.gui.Style;
import no.torteno.school.School;
import no.torteno.school.SchoolRegistry2;
import no.torteno.profos.school.aspect.bounds.BoundsAspect;
import no.torteno.tools.event.DependencyRegistry;
import no.torteno.tools.event.EventSource;
import no.torteno.tools.geo.Projection;
import no.torteno.tools.ui.Drawing;
import no.torteno.tools.ui.HorizontalAnchor;
import no.torteno.tools.ui.TextLabel;
import no.torteno.tools.ui.VerticalAnchor;

/**
 * Draws the numbered bounding boxes of the visible schools, the selected ones in their own colour.
 *
 */
public class ZoneTool extends MapTool {
    final Stroke stroke;
    
    private final SchoolRegistry2 model;
    
    public ZoneTool(ViewContext parent, MapView view) {
        super(parent, view);
        ProfosModule profos = ((ProfosPlugin) getPlugin(ProfosPlugin.class)).getFeatureService();
        // The check runs on the subclass instance, so a plain ZoneTool or a ZoneDashedTool falls
        // into the else branch.
        if (this instanceof ZoneOutlineTool) {
            model = profos.getOmniGrow();
            stroke = Drawing.BOLD_STROKE;
        } else {
            model = profos.getVerticalGrow();
            // Width 2 with square caps, 3-on and 6-off dashes starting at phase 0, and a miter
            // limit of 10.
            stroke = new BasicStroke(2, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10, new float[]{3, 6}, 0);
        }
    }

    @Override
    protected void registerInputs(DependencyRegistry registry) {
        registry.register(getUpdateTarget(), new EventSource[]{
                getMapView().getChanges(),
                model.getChangeTracker(),
                model.getDeferredUpdates(),
                // selection changed
                model.getSelection().getChanges()
        });
    }

    @Override
    protected Renderable createLayer() {
        Set<School> selection = model.getSelection().getSelected();
        Path2D.Float path = new Path2D.Float();
        Path2D.Float selectedPath = new Path2D.Float();
        List<TextLabel> labels = new ArrayList<>();
        int length = 0;
        Projection projection = getMapView().getProjection();
        Rectangle2D viewport = getMapView().getVisibleBounds();
        for (School school : model.getSchools()) {
            BoundsAspect aspects = school.getAspect(BoundsAspect.class);
            if (!aspects.getBounds().intersects(viewport)) {
                continue;
            }
            Path2D.Float target;
            Color color;
            if (selection.contains(school)) {
                target = selectedPath;
                color = Style.SELECTED;
            } else {
                target = path;
                color = Style.NORMAL;
            }
            Rectangle2D frame = projection.project(aspects.getBounds());
            // Passing false keeps each box as its own subpath instead of joining it to the
            // previous one.
            target.append(frame, false);
            
            // number the schools
            labels.add(new TextLabel(Integer.toString(school.getNumber()),
                    color, (float) frame.getMaxX() - 1, (float) frame.getMinY() + 1,
                    HorizontalAnchor.RIGHT, VerticalAnchor.TOP, null));
            length++;
        }
        return new ZoneLayer(this, path, selectedPath, labels, length < 1000);
    }
}
