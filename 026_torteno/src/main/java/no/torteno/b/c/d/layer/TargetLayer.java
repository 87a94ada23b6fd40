/*
 * Draws map targets as filled dots, split into a selected group and an unselected group. The
 * constructor gets the school registry and the time index from the plugin's feature service.
 * registerRenderables ties repainting to changes in the map view, in the time index reader and in
 * the school selection. createDrawable walks the reader's targets, drops any that lie outside the
 * visible area, projects the rest to screen points and adds each as a dot to one of two paths,
 * which TargetPainter then fills.
 */
package no.torteno.b.c.d.layer;

import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Set;

import no.torteno.lsss.gui.Drawable;
import no.torteno.lsss.gui.LayerContext;
import no.torteno.lsss.gui.map.MapView;
import no.torteno.lsss.gui.map.layer.MapLayer;
import no.torteno.profos.feature.ProfosPlugin;
import no.torteno.profos.data.ProfosModule;
import no.torteno.profos.data.ProfosTimeIndex;
import no.torteno.profos.model.sonar.Flag;
import no.torteno.school.SchoolRegistry2;
import no.torteno.tools.change.ChangeRegistry;
import no.torteno.tools.change.ChangeSource;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.geo.GeoTransform;
import no.torteno.tools.swing.SwingUtil;

public class TargetLayer extends MapLayer {
    private static final float LINE_WIDTH = 2f;

    private final SchoolRegistry2 schoolModel;
    private final ProfosTimeIndex context;


    public TargetLayer(LayerContext s, MapView vp) {
        super(s, vp);

        // The looked-up plugin is cast without a check, and both final fields depend on this
        // lookup succeeding.
        final ProfosModule fs = ((ProfosPlugin) lookup(ProfosPlugin.class)).getFeatureService();
        this.schoolModel = fs.getOmniGrow();
        this.context = fs.getDataIndex();
    }

    @Override
    protected void registerRenderables(ChangeRegistry r) {
        r.register(getRepaintTarget(), getMapView().getViewChanges(),
                context.getReader().getChanges(), (ChangeSource) schoolModel.getSelection().getChanges());
    }

    @Override
    protected Drawable createDrawable() {
        // The selection is read once here, so the hot and cold split matches the selection at the
        // moment this drawable was built.
        final Set<Flag> selection = schoolModel.getSelection().getSelectedTargets();

        final GeoTransform ts = getMapView().getTransform();
        final Rectangle2D area = getMapView().getVisibleArea();
        final Point2D.Float temp = new Point2D.Float();
        final Path2D.Float cold = new Path2D.Float(), hot = new Path2D.Float();
        for (Flag t : context.getReader().getTargets().asMap().values()) {
            final GeoPoint c = t.getPosition();
            // Positions outside the visible rectangle are skipped before the transform, so the
            // paths hold only dots the view can show.
            if (!area.contains(c)) {
                continue;
            }
            ts.transform(c, temp);
            // One reused Point2D receives each transformed position, and addDot copies the dot
            // shape into the chosen path before the next iteration overwrites it.
            SwingUtil.addDot(selection.contains(t) ? hot : cold, temp, LINE_WIDTH);
        }
        return new TargetPainter(this, cold, hot);
    }
}
