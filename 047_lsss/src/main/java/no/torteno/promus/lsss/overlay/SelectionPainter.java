/*
 * Draws each school outline that SelectionTool built and picks a school from a selection
 * rectangle. The colour comes from the SchoolManager at paint time: red for the focused school,
 * the highlight colour for the other selected schools, and each school's own colour for the rest.
 * select writes its result into tool.selected, which SelectionTool.onClick then applies.
 */
package no.torteno.promus.lsss.overlay;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import no.torteno.lsss.display.map.tools.MapToolPainter;
import no.torteno.promus.lsss.echogram.storage.GrowController;
import no.torteno.promus.lsss.school.School;
import no.torteno.tools.ui.UiUtil;

class SelectionPainter extends MapToolPainter
{
    private final List<SelectionItem> items;
    final SelectionTool tool;

    SelectionPainter(SelectionTool tool,
                     List<SelectionItem> items)
    {
        super(tool);
        this.tool = tool;
        this.items = items;
    }

    @Override
    public void paintTool(Graphics2D gra)
    {
        // Focus and selection are read on each paint, so selection changes show up without
        // rebuilding the outlines.
        School focused = tool.selectionModel.getSelectedSchool();
        Set<School> selected
                = tool.selectionModel.getSelectedSchools();
        gra.setStroke(UiUtil.LINE_STROKE);
        for (SelectionItem sit: items)
        {
            final School sch = SelectionItem.schoolOf(sit);
            // Focus is checked first, so the focused school stays red even when it is also in the
            // selected set.
            if (sch.equals(focused))
                gra.setColor(Color.RED);
            else if (selected.contains(SelectionItem.schoolOf(sit)))
                gra.setColor(GrowController.highlightColor);
            else
                gra.setColor(GrowController.schoolColor(sch));
            gra.draw(sit.outline);
        }

    }

    @Override
    public boolean select(Rectangle2D sel)
    {
        // picks the smallest school outline touched by the selection rectangle
        tool.selected = items.stream()
               .filter(it -> UiUtil.intersects(it.outline, sel))
               .min(Comparator.comparingDouble(w ->
                                               {
                                                   Rectangle b = w.outline.getBounds();
                                                   return b.getWidth()*b.getHeight();
                                               }))
               .map(SelectionItem::schoolOf)
                .orElse(null);
        // When nothing is hit, tool.selected becomes null, so a later click does nothing.
        return tool.selected!=null;
    }
}
