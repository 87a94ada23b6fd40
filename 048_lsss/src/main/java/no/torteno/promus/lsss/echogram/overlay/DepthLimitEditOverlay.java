/*
 * Lets the user drag the upper and lower depth-limit curves in the echogram with the mouse, and
 * draws both curves. onEnable ties recomputation to echogram area changes and to changes of the
 * shared limits, and recomputeDisplayData turns each curve into a path. A press records the point
 * and picks the curve to drag. Each later drag event reshapes the curves between the previous and
 * the current point, then notifies the limits' listeners, which triggers the recompute. A release
 * ends the drag, and drag events without a press are ignored.
 */
package no.torteno.promus.lsss.echogram.overlay;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Path2D;
import java.time.Instant;
import java.util.List;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingMapping;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.data.util.geometry.Curve;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.resources.LsssCursors;
import no.torteno.lsss.util.phantom.echogram.BasePhantomEchogramModule;
import no.torteno.lsss.util.phantom.echogram.PhantomEchogramPingSettings;
import no.torteno.lsss.util.phantom.echogram.PhantomEchogramZSettings;
import no.torteno.lsss.util.phantom.echogram.overlays.BasePhantomOverlay;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.engine.model.DepthRangeProvider;
import no.torteno.promus.lsss.engine.model.EngineState;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.misc.FloatBinaryOperator;
import no.torteno.tools.swing.linestrip.LineStripBuilders;
import no.privenix.lsss.api.util.LineStripBuilder;

import org.jspecify.annotations.Nullable;

public final class DepthLimitEditOverlay
        extends BasePhantomOverlay {
    /**
     * Depth limits shared through the engine state; drags edit these curves in place and other
     * listeners see the changes.
     */
    private final DepthRangeProvider limits;
    private final EngineState engine;
    /**
     * Mouse position at the previous drag step; null while no drag is active.
     */
    private @Nullable Point dragPoint;
    /**
     * Set on each press; true when the upper curve follows the mouse, which also selects max or
     * min for pushing the other curve.
     */
    private boolean dragUpper;

    
    /**
     * Handle mouse interaction with echogram, regarding editing depth limits.
     * 
     * @param moduleInfo overall information about the application
     * @param module echogram this overlay is bound to
     */
    public DepthLimitEditOverlay(ModuleInfo<PromusPlugin> moduleInfo,
            BasePhantomEchogramModule module) {
        super(moduleInfo, module);
        engine = moduleInfo.plugin().getEngine().getState();
        limits = engine.getDepthLimits();
    }

    @Override
    protected void onEnable(ListenerRegistry registry) {
        // Recompute both when the visible echogram area changes and when the limits change,
        // including changes made by this overlay's own drags.
        registry.add(createRecomputeListener(), List.of(
                getPhantomEchogramModule().getEchogramAreaChangeManager(),
                limits.getChangeManager()));
    }

    @Override
    protected OverlayDisplayData recomputeDisplayData() {
        var pathUpper = buildPath(limits.getUpper());
        var pathLower = buildPath(limits.getLower());
        return new LimitsDisplayData(pathUpper, pathLower);
    }

    @Override
    public String getToolTipText(Point point) {
        return "Depth limits for school growing";
    }

    @Override
    public void mousePressed(MouseEvent e) {
        dragPoint = e.getPoint();
        // Example: upper at 20 m and lower at 50 m give an average of 35 m, so a click at 30 m
        // drags the upper curve.
        PingIndex currentPi = pingIndexAt(
                getPingSettings().xToInstant(dragPoint.x));
        float zClick = getZSettings().yToDepth(dragPoint.y);
        float zAverage = (limits.getUpper().getDepth(currentPi)
                + limits.getLower().getDepth(currentPi)) / 2f;
        /* 
         * Drag the curve that the click is closest to. The other curve is
         * pushed along in adjustLimits, each ping, so that the upper curve
         * stays above the lower one.
         */
        dragUpper = zClick < zAverage;
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        dragPoint = null;
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (dragPoint == null) return;

        Point currentdragPoint = e.getPoint();
        // Store the new point so the next drag event only reshapes the segment since this one.
        adjustLimits(dragPoint, currentdragPoint);
        dragPoint = currentdragPoint;
    }

    /**
     * Maps an instant on the time axis to the ping containing it, looked up in the engine's data
     * file set.
     */
    private PingIndex pingIndexAt(Instant instant) {
        return engine.getDataFileSet().getClampedContainingPingIndex(
                PingMapping.instantToTimeValue(instant), PingMapping.TIME);
    }

    private void adjustLimits(Point p0, Point p1) {
        // Orders the points left to right; after the swap the condition is false, so the recursion
        // goes at most one level deep.
        if (p1.x < p0.x) {
            adjustLimits(p1, p0);
            return;
        }

        float x0 = p0.x;
        float x1 = p1.x;
        float dx = x1 - x0;
        // y0 and dy are depths, not pixels, so interpolation happens in depth units.
        float y0 = getZSettings().yToDepth(p0.y);
        float dy = getZSettings().yToDepth(p1.y) - y0;

        PhantomEchogramPingSettings pingSettings = getPingSettings();
        PingIndex pi0 = pingIndexAt(pingSettings.xToInstant(x0));
        PingIndex pi1 = pingIndexAt(pingSettings.xToInstant(x1));
        DataFileSet dataFileSet = engine.getDataFileSet();
        // Range spanning the pings under both points; every ping in it gets a new depth.
        PingRange range = PingRange.from(List.of(pi0, pi1), dataFileSet);
        Curve c0 = dragUpper ? limits.getUpper() : limits.getLower();
        Curve c1 = dragUpper ? limits.getLower() : limits.getUpper();
        // Keeps upper not deeper than lower: dragging upper to y sets lower to max(lower, y);
        // dragging lower sets upper to min(upper, y).
        FloatBinaryOperator op = dragUpper ? Math::max : Math::min;

        PhantomEchogramZSettings zSettings = getPhantomEchogramSettings()
                .getEchogramZSettings();

        dataFileSet.getPingIndices(range).forEach(pi -> {
            // The first and last pings may start outside the pixel segment, so x is clamped to
            // keep the interpolation inside [x0, x1].
            float x = Math.clamp(pingSettings.instantToX(pi.getInstant()),
                    x0, x1);
            // Linear interpolation; x0=100, x1=110, y0=20, dy=10 gives 25 at x=105. When dx is 0
            // the start depth is used, avoiding division by zero.
            float y = dx == 0 ? y0 : y0 + (dy * (x - x0) / dx);
            // The dragged depth never leaves the echogram's shown depth span.
            y = Math.clamp(y, zSettings.minZ.getFloatValue(),
                    zSettings.maxZ.getFloatValue());
            c0.adjust(pi, y);
            c1.adjust(pi, op.applyAsFloat(c1.getDepth(pi), y));
        });

        // Notify listeners of the changed limits
        limits.getChangeManager().notifyListeners();
    }

    /**
     * Builds a piecewise-horizontal path over the pings visible from x=0 to the view width; an
     * empty curve gives an empty path, so nothing is drawn.
     */
    private Path2D.Float buildPath(Curve curve) {
        Path2D.Float path = new Path2D.Float();
        if (curve.isEmpty()) return path;

        LineStripBuilder builder = LineStripBuilders.piecewiseHorizontal(path);

        PingIndex pi0 = pingIndexAt(getPingSettings().xToInstant(0));
        PingIndex pi1 = pingIndexAt(getPingSettings().xToInstant(getWidth()));
        DataFileSet dataFileSet = engine.getDataFileSet();
        PingRange range = PingRange.from(List.of(pi0, pi1), dataFileSet);
        dataFileSet.getPingIndices(range).forEach(pi -> {
            addPingPoint(builder, curve, pi);
        });
        /*
         * Make sure that the range end has a point too.
         */
        addPingPoint(builder, curve, range.end());
        
        builder.endLineStrip();
        return path;
    }

    /**
     * Adds one point at the ping's screen x and the curve's clamped depth converted to y.
     */
    private void addPingPoint(LineStripBuilder builder, Curve c, PingIndex pi) {
        float x = getPingSettings().instantToX(pi.getInstant());
        float z = c.getClampedDepth(pi);
        builder.addPoint(x, getZSettings().zToY(z));
    }
    
    @Override
    public void onActivate() {
        setCursor(LsssCursors.EDIT);
    }
}
