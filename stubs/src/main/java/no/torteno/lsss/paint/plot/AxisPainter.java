// Stand-in for the desktop host's value axis of a colour bar: Sv from the colour scale's end at the top to its start at the bottom.
package no.torteno.lsss.paint.plot;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import no.torteno.korona.view.ViewSettings;
import no.torteno.lsss.ui.Painter;
import no.torteno.tools.event.EventSource;
import no.torteno.tools.range.FloatInterval;

public class AxisPainter extends Painter {
    private final ViewSettings settings;
    private volatile int height = 1;
    private final EventSource<Boolean> stateChanged = new EventSource<>();
    private boolean selected;

    public AxisPainter(ViewSettings settings) {
        this.settings = settings;
    }

    /**
     * Whether the axis is selected (the user adjusting the colour scale on it); a change fires the state event.
     */
    public void setSelected(boolean selected) {
        if (this.selected != selected) {
            this.selected = selected;
            stateChanged.fire(selected);
        }
    }

    /** Fires the axis's selected state each time it changes. */
    public EventSource<Boolean> getStateChanged() {
        return stateChanged;
    }

    /** The value at a pixel row of the last painted height. */
    public float valueAt(int y) {
        FloatInterval range = settings.getColorScale().getRange();
        return range.hi - (range.hi - range.lo) * y / Math.max(1, height - 1);
    }

    @Override
    public void paint(Graphics2D g) {
        Rectangle bounds = g.getClipBounds();
        height = bounds.height;
        FloatInterval range = settings.getColorScale().getRange();
        g.setColor(Color.BLACK);
        for (int sv = (int) Math.ceil(range.lo / 10) * 10; sv <= range.hi; sv += 10) {
            int y = Math.round((range.hi - sv) / (range.hi - range.lo) * (height - 1));
            g.drawLine(0, y, 5, y);
            g.drawString(Integer.toString(sv), 8, y + 4);
        }
    }
}
