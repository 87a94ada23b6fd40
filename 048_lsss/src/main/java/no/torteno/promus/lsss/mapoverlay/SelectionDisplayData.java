/*
 * Display data for the school selection overlay. It draws the screen outline of each school,
 * coloured by its selection state. On mouse hover it records in the owning overlay the school
 * under the cursor, so that a later click there can act on it.
 */
package no.torteno.promus.lsss.mapoverlay;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.promus.lsss.gui.style.SchoolColors;
import no.torteno.promus.lsss.school.model.SchoolContext;
import no.torteno.tools.swing.GuiUtils;

final class SelectionDisplayData implements OverlayDisplayData
{
    final SelectionOverlay owner;
    private final List<SchoolOutline> items;

    SelectionDisplayData(SelectionOverlay owner, List<SchoolOutline> items)
    {
        this.owner = Objects.requireNonNull(owner);
        this.items = items;
    }

    @Override
    public void draw(Graphics2D g)
    {
        // Read on each draw, so colours follow the current selection without rebuilding the
        // outlines.
        final SchoolContext currentLevel1 = owner.selector.getCurrent();
        final Set<SchoolContext> coselected = owner.selector.getCoselected();
        g.setStroke(GuiUtils.STROKE_2);
        for (SchoolOutline item : items)
        {
            // The current school takes precedence over coselection, so a school that is both is
            // drawn red.
            if (item.school.equals(currentLevel1))
            {
                g.setColor(Color.RED);
            }
            else if (coselected.contains(item.school))
            {
                g.setColor(SchoolColors.COSELECTED_COLOR);
            }
            else
            {
                g.setColor(SchoolColors.colorOf(item.school));
            }
            g.draw(item.outline);
        }
    }

    @Override
    public boolean intersects(Rectangle2D cursorRect)
    {
        // Among the outlines hit by the cursor, the one with the smallest bounding-box area wins,
        // so a small school nested inside a larger one stays clickable. For bounds of 10×10 and
        // 40×20 the areas are 100 and 800, and the first is chosen. With no hit, nearest is reset
        // to null.
        owner.nearest = items.stream()
                .filter(item -> GuiUtils.intersects(item.outline, cursorRect))
                .min(Comparator.comparingDouble(item -> {
                    final Rectangle bounds = item.outline.getBounds();
                    return bounds.getWidth() * bounds.getHeight();
                }))
                .map(SchoolOutline::school)
                .orElse(null);
        return owner.nearest != null;
    }
}
