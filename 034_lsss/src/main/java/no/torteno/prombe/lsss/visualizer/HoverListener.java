/*
 * Tracks in a shared flag whether the mouse is over a component and makes tool tips instant while
 * it is there, restoring the default on exit. Entering also runs the given callback, so the tip
 * content is built right away.
 */
package no.torteno.prombe.lsss.visualizer;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.concurrent.atomic.AtomicBoolean;

import no.torteno.tools.ui.ToolTipSettings;

class HoverListener extends MouseAdapter
{
    final AtomicBoolean hovered;
    final Runnable onHover;

    HoverListener(AtomicBoolean hover, Runnable tooltip)
    {
        hovered = hover;
        onHover = tooltip;
    }

    @Override
    public void mouseEntered(MouseEvent me)
    {
        hovered.set(true);
        ToolTipSettings.INSTANT.apply();
        onHover.run();
    }

    @Override
    public void mouseExited(MouseEvent me)
    {
        hovered.set(false);
        ToolTipSettings.DEFAULT.apply();
    }
}
