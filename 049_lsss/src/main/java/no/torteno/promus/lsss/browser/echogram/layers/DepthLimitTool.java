/*
 * Draws the depth engine's minimum and maximum depth limits as two polylines over the visible
 * pings and lets the user reshape them by dragging. A press picks which limit to edit and stores
 * its point. Each drag then rewrites that limit along the segment from the stored point to the new
 * one and stores the new point. A release clears the point, so drags do nothing without a
 * preceding press. Every edit fires the limits' change event, which is registered to repaint this
 * overlay.
 */
package no.torteno.promus.lsss.browser.echogram.layers;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Path2D;
import java.util.function.DoubleBinaryOperator;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingMapping;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.data.util.array.PositionValues;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.phantom.echogram.BasePhantomOverlay;
import no.torteno.lsss.ui.Cursors;
import no.torteno.lsss.ui.Painter;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.browser.echogram.PhantomEchogram;
import no.torteno.promus.lsss.engine.core.DepthEngine;
import no.torteno.promus.lsss.engine.core.DepthLimits;
import no.torteno.tools.event.ListenerRegistry;

import org.jetbrains.annotations.Nullable;

public final class DepthLimitTool extends BasePhantomOverlay {

    private final DepthLimits limits;
    private final DepthEngine database;
    private @Nullable Point dragPoint;
    private boolean dragUpper;

    public DepthLimitTool(PromusPlugin plugin, OverlayContext<?> context, PhantomEchogram parent) {
        super(context, parent);
        database = plugin.getEngine().getDepthEngine();
        limits = database.getDepthLimits();
    }

    @Override
    protected void registerListeners(ListenerRegistry dependencies) {
        dependencies.register(getRepaint(),
                getView().getChanges(),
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
    public String getTooltipText(Point p) {
        return "Depth limits for school growing";
    }

    @Override
    public void onPress(MouseEvent mouseEvent) {
        dragPoint = mouseEvent.getPoint();
        PingIndex echo = getView().pingAt(dragPoint.x);
        float height = getView().rangeAt(dragPoint.y);
        float minHeight = limits.getMinLimits().getValue(echo);
        float maxHeight = limits.getMaxLimits().getValue(echo);
        // The nearer limit is found by comparing with the midpoint of the two. With min 10 and max
        // 30 at the pressed ping, a press at range 15 sets dragUpper and edits the min limits,
        // while a press at 25 edits the max limits.
        dragUpper = height < (minHeight + maxHeight) / 2;
    }

    @Override
    public void onRelease(MouseEvent mouseEvent) {
        dragPoint = null;
    }

    @Override
    public void onDrag(MouseEvent mouseEvent) {
        if (dragPoint == null) {
            return;
        }
        Point p = mouseEvent.getPoint();
        moveLimit(dragPoint, p);
        dragPoint = p;
    }

    private PingIndex findSample(long time) {
        return database.getCalendar().getClosestPingIndex(PingMapping.ofTime(time), PingMapping.TIME);
    }

    private void moveLimit(Point p1, Point p2) {
        // Swapping makes p1 the left point so that x1 <= x2, which the clamp below requires.
        if (p2.x < p1.x) {
            moveLimit(p2, p1);
            return;
        }
        float x1 = p1.x;
        float x2 = p2.x;
        float dx = x2 - x1;
        float y1 = getView().rangeAt(p1.y);
        float y2 = getView().rangeAt(p2.y);
        float dy = y2 - y1;
        PingIndex s1 = getView().pingAt(x1);
        PingIndex s2 = getView().pingAt(x2);
        var calendar = database.getCalendar();
        PingRange span = PingRange.ofUnsorted(s1, s2);
        var edit = dragUpper ? limits.getMinLimits() : limits.getMaxLimits();
        var other = dragUpper ? limits.getMaxLimits() : limits.getMinLimits();
        DoubleBinaryOperator valClose = dragUpper ? Math::max : Math::min;
        calendar.getPingIndices(span).forEach(echo -> {
            float x = getView().toX(echo);
            // x is pinned to [x1, x2] so the interpolated depth never leaves the range between y1
            // and y2.
            x = Math.clamp(x, x1, x2);
            float y;
            // A vertical drag has dx 0, so every ping takes y1 instead of dividing by zero.
            // Otherwise depth is interpolated: x1 100, x2 200, y1 10 and y2 20 give 15 at x 150.
            if (dx == 0) {
                y = y1;
            } else {
                y = y1 + dy * (x - x1) / dx;
            }
            // The new depth is held inside the echogram's range. This requires its top <= its
            // bottom.
            y = Math.clamp(y, getView().getTopRange(), getView().getBottomRange());
            edit.setValue(echo, y);
            float otherDepth = other.getValue(echo);
            // The other limit is pushed so the pair never crosses. Editing the min to 15 where the
            // max is 12 raises the max to 15, and editing the max pulls the min down the same way.
            otherDepth = (float) valClose.applyAsDouble(otherDepth, y);
            other.setValue(echo, otherDepth);
        });
        limits.getChanged().fire();
    }

    private Path2D.Float buildLimitPath(PositionValues limits) {
        Path2D.Float path = new Path2D.Float();
        if (limits.isEmpty()) {
            return path;
        }
        // The path covers the pings from the left edge to the right edge of the view. After the
        // loop, span.upper is added once more as the last vertex.
        PingIndex s1 = getView().pingAt(0);
        PingIndex s2 = getView().pingAt(getView().getWidth());
        var calendar = database.getCalendar();
        PingRange span = PingRange.ofUnsorted(s1, s2);
        calendar.getPingIndices(span).forEach(echo -> {
            addPathPoint(path, limits, echo);
        });
        PingIndex lastEcho = span.upper;
        addPathPoint(path, limits, lastEcho);
        return path;
    }

    private void addPathPoint(Path2D.Float path, PositionValues limits, PingIndex echo) {
        float x = getView().toX(echo);
        float y = getView().toY(limits.valueAt(echo));
        // The first point starts the line, each later one extends it.
        if (path.getCurrentPoint() == null) {
            path.moveTo(x, y);
        } else {
            path.lineTo(x, y);
        }
    }

    @Override
    public void setHoverCursor(boolean active) {
        if (active) {
            changeCursor(Cursors.EDIT);
        }
    }

}
