package no.torteno.promus.lsss.browser.echogram.layers;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Path2D;
import java.util.List;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingMapping;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.data.util.values.SampleValues;
import no.torteno.lsss.gui.echogram.layer.LayerContext;
import no.torteno.lsss.gui.echogram.layer.EchogramLayer;
import no.torteno.lsss.resources.Cursors;
import no.torteno.lsss.ui.Painter;
import no.torteno.lsss.view.ViewContainer;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.engine.core.DepthEngine;
import no.torteno.promus.lsss.engine.core.DepthLimits;
import no.torteno.tools.event.ListenerRegistry;
import no.torteno.tools.functions.FloatBinaryOperator;
import no.torteno.tools.swing.geom.PathBuilder;

import org.jetbrains.annotations.Nullable;

/**
 * Lets the user drag the upper (min) or lower (max) depth limit line used for school growing.
 */
public final class DepthLimitTool extends EchogramLayer {

    private final DepthLimits limits;
    private final DepthEngine database;
    private @Nullable Point dragPoint;
    private boolean dragUpper;

    public DepthLimitTool(PromusPlugin plugin, ViewContainer parent, LayerContext context) {
        super(plugin, parent, context);
        database = plugin.getEngine().getSchoolRegistry();
        limits = database.getDepthLimits();
    }

    @Override
    protected void registerListeners(ListenerRegistry dependencies) {
        dependencies.register(getRepaint(),
                getCanvas().getViewChangeEvent(),
                limits.getChanged()
        );
    }

    @Override
    protected Painter createPainter() {
        Path2D.Float min = buildLimitPath(limits.getMinLimits());
        Path2D.Float max = buildLimitPath(limits.getMaxLimits());
        return new DepthLimitPainter(min, max);
    }

    @Override
    public String getToolTipText(Point p) {
        return "Depth limits for school growing";
    }

    @Override
    public void mousePressed(MouseEvent mouseEvent) {
        dragPoint = mouseEvent.getPoint();
        // The press picks the line to drag. A press shallower than the midpoint of the two limits
        // at that sample edits the min limit. Otherwise it edits the max limit.
        PingIndex echo = getView().pingAt(dragPoint.x);
        float height = getVerticalAxis().pixelToDepth(dragPoint.y);
        float minHeight = limits.getMinLimits().getValue(echo);
        float maxHeight = limits.getMaxLimits().getValue(echo);
        dragUpper = height < (minHeight + maxHeight) / 2;
    }

    @Override
    public void mouseReleased(MouseEvent mouseEvent) {
        dragPoint = null;
    }

    @Override
    public void onDrag(MouseEvent mouseEvent) {
        // A drag without a preceding press is ignored.
        if (dragPoint == null) {
            return;
        }
        Point p = mouseEvent.getPoint();
        moveLimit(dragPoint, p);
        // Each drag step edits only the stretch between the previous and current mouse positions,
        // so fast drags leave no gaps.
        dragPoint = p;
    }

    private PingIndex findSample(long time) {
        return database.getCalendar().getClosestPingIndex(PingMapping.ofTime(time), PingMapping.TIME);
    }

    private void moveLimit(Point p1, Point p2) {
        // The points are swapped so that x1 <= x2. Math.clamp throws if its lower bound exceeds
        // its upper bound.
        if (p2.x < p1.x) {
            moveLimit(p2, p1);
            return;
        }
        float x1 = p1.x;
        float x2 = p2.x;
        float dx = x2 - x1;
        float y1 = getVerticalAxis().pixelToDepth(p1.y);
        float y2 = getVerticalAxis().pixelToDepth(p2.y);
        float dy = y2 - y1;
        PingIndex s1 = getView().pingAt(x1);
        PingIndex s2 = getView().pingAt(x2);
        var calendar = database.getCalendar();
        PingRange span = PingRange.spanning(List.of(s1, s2), calendar);
        var edit = dragUpper ? limits.getMinLimits() : limits.getMaxLimits();
        var other = dragUpper ? limits.getMaxLimits() : limits.getMinLimits();
        FloatBinaryOperator valClose = dragUpper ? Math::max : Math::min;
        var grid = getDepthModel().getDepthRange();
        calendar.samplesIn(span).forEach(echo -> {
            float x = engine.timeToPixel(echo.getTime());
            x = Math.clamp(x, x1, x2);
            float y;
            // A vertical drag sets every sample to the start depth. This also avoids dividing by
            // zero.
            if (dx == 0) {
                y = y1;
            } else {
                // Linear interpolation between the two points. For example, x1=10, y1=50, x2=30,
                // y2=70 at x=20 gives y=60.
                y = y1 + dy * (x - x1) / dx;
            }
            // The new depth is held inside the depth model's range. This requires minDepth <=
            // maxDepth.
            y = Math.clamp(y, grid.minDepth.floatValue(), grid.maxDepth.floatValue());
            edit.setValue(echo, y);
            float otherDepth = other.getValue(echo);
            // The other limit is pushed along so that the min limit never lies below the max
            // limit.
            otherDepth = valClose.applyAsFloat(otherDepth, y);
            other.setValue(echo, otherDepth);
        });
        // The event is fired once after all samples are edited, not once per sample.
        limits.getChanged().fire();
    }

    private Path2D.Float buildLimitPath(SampleValues limits) {
        Path2D.Float path = new Path2D.Float();
        // With no limit values, an empty path is returned and nothing is drawn.
        if (limits.isEmpty()) {
            return path;
        }
        PathBuilder b = PathBuilder.of(path);
        PingIndex s1 = getView().pingAt(0);
        PingIndex s2 = getView().pingAt(getView().getWidth());
        var calendar = database.getCalendar();
        PingRange span = PingRange.spanning(List.of(s1, s2), calendar);
        calendar.samplesIn(span).forEach(echo -> {
            addPathPoint(b, limits, echo);
        });
        // The path ends with a point at span.end, added after the points from samplesIn.
        PingIndex lastEcho = (PingIndex) span.upper;
        addPathPoint(b, limits, lastEcho);
        b.finish();
        return path;
    }

    private void addPathPoint(PathBuilder b, SampleValues limits, PingIndex echo) {
        float x = getView().toX(echo);
        float y = limits.valueAt(echo);
        b.addPoint(x, getVerticalAxis().depthToPixel(y));
    }

    @Override
    public void setActive(boolean active) {
        if (active) {
            changeCursor(Cursors.EDIT);
        }
    }

}
