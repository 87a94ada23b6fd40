/*
 * Tree UI that swaps in WidthNodeDimensions, so rows take their width from the owner component
 * instead of from the rendered content.
 */
package no.torteno.promus.lsss.ui.summary;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.AbstractLayoutCache;

final class WidthTreeUI extends BasicTreeUI
{
    final JComponent owner;

    WidthTreeUI(final JComponent owner)
    {
        this.owner = owner;
    }

    @Override
    protected AbstractLayoutCache.NodeDimensions createNodeDimensions()
    {
        return new WidthNodeDimensions(this);
    }
}
