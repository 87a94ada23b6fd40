/*
 * Outlines on the map each school of the growth session together with the selected schools, and
 * turns clicks into selection calls. createTarget projects each school's grid layout to a screen
 * path and keeps those that touch the screen bounds. During hit testing, SelectionPainter writes
 * the smallest hit school into selected, and handleClick reads it. A plain click calls select, and
 * a control-click calls addSelection. Redraws follow view, school and selection changes, and also
 * a status change with progress 100.
 */
package no.torteno.promus.lsss.overlay;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Path2D;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import no.torteno.lsss.ui.Painter;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.gui.map.MapModule;
import no.torteno.lsss.gui.layer.base.BaseLayer;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.grow.GrowthSession;
import no.torteno.promus.lsss.grow.School;
import no.torteno.promus.lsss.grow.StatusChange;
import no.torteno.promus.lsss.c.a.a.render.SchoolGridCache;
import no.torteno.promus.lsss.engine.PromusEngine;
import no.torteno.tools.event.DependencyEmitter;

import org.jetbrains.annotations.Nullable;

public final class SelectionLayer extends BaseLayer {

    /**
     * Package-visible so that SelectionPainter can read the current and the selected schools.
     */
    final GrowthSession model;

    /**
     * SelectionPainter.intersects writes this field; null makes a click do nothing.
     */
    @Nullable
    School selected;

    public SelectionLayer(final PromusPlugin plugin, final OverlayContext<?> view, final MapModule parent) {
        super(view, parent);
        PromusEngine engine = plugin.getEngine();

        this.model = engine.getSchools();
    }

    @Override
    protected void describe(final DependencyEmitter registry) {
        registry.register(getInvalidator(), List.of(getView().getViewChanges(),
                this.model.getSchoolsChanged(),
                this.model.getSelectionChanged()));
        this.model.getStatusChanges().addListener((StatusChange status) -> {
                    // Only progress exactly 100 triggers a rebuild; all other values are ignored.
                    if (status.progress() == 100) {
                        getInvalidator().run();
                    }
                });
    }

    /**
     * This clears only the layer's hit pick, not the model's selection.
     */
    protected void clearSelection() {
        this.selected = null;
    }

    @Override
    public void applyCursor() {
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    @Override
    public void handleClick(final MouseEvent e) {
        // The field is read once into a local, so the null check and the call see the same school.
        final School selected = this.selected;
        if (selected != null) {
            if (e.isControlDown()) {
                this.model.addSelection(List.of(selected));
            } else {
                this.model.select(selected);
            }
        }
    }

    @Override
    protected Painter createTarget() {
        // The set merges both collections, so a school that is both present and selected is drawn
        // once.
        Set<School> schools = new HashSet<>(this.model.getSchools());
        schools.addAll(this.model.getSelectedSchools());

        final Rectangle screenBounds = getView().getScreenBounds();
        final List<SelectionCandidate> shapes = schools.stream().map(school -> {
                    final SchoolGridCache cache = school.getDataSource().get(SchoolGridCache.class);

                    Path2D shape = cache.getLayout().toPath(getView().getProjection());
                    
                    // Schools whose outline misses the screen rectangle are dropped and cannot be
                    // clicked.
                    if (shape.intersects(screenBounds)) {
                        return new SelectionCandidate(school, shape);
                    }
                    return null;
                })
                .filter(Objects::nonNull)
                .toList();

        if (shapes.isEmpty()) {
            return emptyTarget;
        }

        return new SelectionPainter(this, shapes);
    }
}
