/*
 * Echogram tool that draws the current ping as a vertical blue line and lets the user drag it to
 * pick another ping. The ping time comes from the project's grade lookup, is shifted into echogram
 * time by the store's time map, and is then placed on screen by the time axis. Dragging reverses
 * this path and writes the result back to the same grade lookup. The echogram view and the map
 * tools in this module read that lookup too, so a move here changes the current ping for all of
 * them.
 */
package no.torteno.promus.lsss.e.markers;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseEvent;

import no.torteno.korona.data.ping.TimeSlot;
import no.torteno.lsss.display.Painter;
import no.torteno.lsss.display.ToolContext;
import no.torteno.lsss.display.echogram.EchogramLayer;
import no.torteno.lsss.display.echogram.EchogramWindow;
import no.torteno.lsss.display.echogram.tools.EchogramTool;
import no.torteno.lsss.graphics.shapes.LinePainter;
import no.torteno.promus.lsss.PromusModule;
import no.torteno.promus.lsss.project.ProjectContext;
import no.torteno.tools.events.ListenerRegistry;
import no.torteno.tools.events.Trigger;
import no.torteno.tools.props.ColumnGroup;
import no.torteno.tools.props.Constraint;
import no.torteno.tools.props.IntProperty;
import no.torteno.tools.props.Property;
import no.torteno.tools.props.PropertyName;
import no.torteno.tools.ui.UiUtil;

/**
 * Echogram tool showing the current ping as a line.
 * Dragging the mouse moves the current ping.
 */
public class MarkerLineTool extends EchogramTool
{
    /**
     * Width in pixels that createPainter hands to LinePainter, kept between 1 and 10 and starting
     * at 3.
     */
    public final IntProperty  lineWidth
                                = new IntProperty(new PropertyName("LineWidth", "Line width"),
                3, ColumnGroup.DISPLAY, "With of marker line",
                Constraint.range(1, 10));
    /**
     * Project state from PromusModule, giving access to the grade lookup (the current ping) and to
     * the store's time map.
     */
    private final ProjectContext markers;
    /**
     * Redraw trigger that registerListeners fires whenever the display, the current ping or the
     * line width changes.
     */
    private final Trigger   lineStyle = getRedraw();

    public MarkerLineTool(ToolContext ctx, EchogramLayer layer)
    {
        super(ctx, layer);
        PromusModule feat = getExtension(PromusModule.class);
        markers = feat.getState();
    }

    @Override
    public void onActivate()
    {
        super.onActivate();
        // Width syncing only happens when the tool sits in an EchogramWindow; in any other host
        // the tool keeps its own width.
        if (getHost() instanceof EchogramWindow)
        {
            // share the line width with the other marker line tools
            getToolbox().getTools(MarkerLineTool.class)
                .forEach(tool ->
                         {
                             // The identity check leaves this tool out, so only the other
                             // MarkerLineTool instances in the toolbox take part in the copy.
                             if (this != tool)
                                 UiUtil.copyValue((Property) tool.lineWidth, (Property) lineWidth);
                         });
        }
    }

    @Override
    protected void registerListeners(ListenerRegistry obs)
    {
        // Any one of these three sources repaints the line: a display change moves the axis, a new
        // selection moves the ping, and a width change alters the stroke.
        obs.listen(lineStyle,
              getHost().getDisplayChanged(),
              markers.getGradeLookup().getSelection(),
              lineWidth.changes());
    }

    @Override
    protected Painter createPainter()
    {
        TimeSlot timeSlot = markers.getGradeLookup().getCurrentTime();
        // With no current ping the shared empty painter is returned, so the echogram shows no
        // line.
        if (timeSlot==null)
            return emptyPainter;
        long sample = timeSlot.getTime();
        // The time axis works in echogram time, so the ping time must pass through the time map
        // before it can be placed on screen.
        sample = markers.getStore().getTimeMap().toEchogramTime(sample);
        float mapped = getTimeAxis().toScreen(sample);
        return new LinePainter(mapped, lineWidth.getValue(),
                             getExtent(),
                             Color.BLUE);
    }

    @Override
    public void activateCursor(boolean activated)
    {
        // The resize cursor is set only on activation; deactivation is handled elsewhere.
        if (activated)
            setToolCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
    }

    @Override
    public void moveToMouse(MouseEvent e)
    {
        // The screen x is turned into an echogram time; for example, if the time map adds 500 to
        // 10000, the stored sample becomes 10000 - 500 = 9500.
        long sample = getTimeAxis().toTime(e.getX());
        // The echogram time is mapped back to ping time by taking off the offset createPainter adds.
        markers.getGradeLookup().setCurrentSample(sample - (markers.getStore().getTimeMap().toEchogramTime(sample) - sample));
    }
}
