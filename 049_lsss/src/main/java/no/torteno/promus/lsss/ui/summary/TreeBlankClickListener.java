/*
 * Clears the tree's selection and tells the session that nothing is selected when a mouse click
 * lands outside every tree row.
 */
package no.torteno.promus.lsss.ui.summary;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import no.torteno.promus.lsss.grow.GrowthSession;
import no.torteno.promus.lsss.grow.School;

class TreeBlankClickListener extends MouseAdapter
{
    final SchoolTreeView treeView;
    final GrowthSession controller;

    TreeBlankClickListener(final SchoolTreeView treeView, final GrowthSession controller)
    {
        this.treeView = treeView;
        this.controller = controller;
    }

    @Override
    public void mouseClicked(final MouseEvent e)
    {
        final int row = treeView.tree.getRowForLocation(e.getX(), e.getY());
        // getRowForLocation returns -1 when the point is not on any row.
        if (row == -1) {
            treeView.tree.clearSelection();
            controller.select((School) null);
        }
    }
}
