/*
 * Node sizing for WidthTreeUI that makes each row stretch to 90% of the owning component's width,
 * minus the row's indent.
 */
package no.torteno.promus.lsss.ui.summary;

import java.awt.Rectangle;

import javax.swing.plaf.basic.BasicTreeUI;

class WidthNodeDimensions extends BasicTreeUI.NodeDimensionsHandler
{
    final WidthTreeUI ui;

    WidthNodeDimensions(final WidthTreeUI ui)
    {
        // NodeDimensionsHandler is an inner class of BasicTreeUI, so it has to be created against
        // a UI instance.
        ui.super();
        this.ui = ui;
    }

    @Override
    public Rectangle getNodeDimensions(final Object value, final int row, final int depth, final boolean expanded, final Rectangle size)
    {
        final Rectangle dimensions = super.getNodeDimensions(value, row, depth, expanded, size);
        // Example: an owner 400 pixels wide and a row x offset of 40 give a width of 360 - 40 =
        // 320.
        dimensions.width = (int)(0.9 * ui.owner.getWidth()) - getRowX(row, depth);
        return dimensions;
    }
}
