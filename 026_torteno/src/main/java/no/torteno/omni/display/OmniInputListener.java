/*
 * Routes mouse, wheel and key events from the chart canvas to the view's active navigation tool.
 * The active tool is read afresh on every event, so a mode switch takes effect at once. Press and
 * release first check for a popup trigger; on a trigger they show a school context menu at the
 * pointer instead of forwarding the event. Tab, A, M and Delete are handled here as view-wide
 * shortcuts, and every other key goes to the active tool.
 */
package no.torteno.omni.display;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import no.torteno.school.visualizer.SchoolHelper;
import no.torteno.echo.view.SchoolContextMenu;
import no.torteno.echo.view.ViewTool;
import no.torteno.tools.Util;
import no.torteno.tools.swing.InputAdapter;

class OmniInputListener extends InputAdapter
{
    private final OmniPingView plugin;

    OmniInputListener(OmniPingView plugin)
    {
        this.plugin = plugin;
    }

    @Override
    public void mouseClicked(MouseEvent ev)
    {
        plugin.activeMode.mouseClicked(ev);
    }

    @Override
    public void mousePressed(MouseEvent ev)
    {
        // Both press and release are checked because platforms differ in which of the two reports
        // the popup trigger. A trigger event never reaches the active tool.
        if ( !showPopup(ev) ) {
            plugin.activeMode.mousePressed(ev);
        }
    }

    @Override
    public void mouseReleased(MouseEvent ev)
    {
        if ( !showPopup(ev) ) {
            plugin.activeMode.mouseReleased(ev);
        }
    }

    @Override
    public void mouseEntered(MouseEvent ev)
    {
        plugin.activeMode.mouseEntered(ev);
    }

    @Override
    public void mouseExited(MouseEvent ev)
    {
        plugin.activeMode.mouseExited(ev);
    }

    @Override
    public void mouseDragged(MouseEvent ev)
    {
        plugin.activeMode.mouseDragged(ev);
    }

    @Override
    public void mouseMoved(MouseEvent ev)
    {
        plugin.activeMode.mouseMoved(ev);
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent ev)
    {
        plugin.activeMode.mouseWheelMoved(ev);
    }

    private boolean showPopup(MouseEvent ev)
    {
        if ( ev.isPopupTrigger() ) {
            SchoolContextMenu menu = new SchoolContextMenu(plugin.dataSource, plugin.chart, ev.getPoint());

            menu.getMenu().show(ev.getComponent(), ev.getX(), ev.getY());

            return true;
        }

        return false;
    }

    @Override
    public void keyPressed(KeyEvent ev)
    {
        switch (ev.getKeyCode()) {
            case KeyEvent.VK_TAB:
                // Tab picks the mode after the active one in navigationModes and Shift+Tab the one
                // before it, chosen by Util.cycle with a step of 1 or -1.
                ViewTool next = (ViewTool) Util.cycle(plugin.navigationModes, plugin.activeMode, ev.isShiftDown() ? -1 : 1);

                plugin.setActiveMode(next);
                break;

            case KeyEvent.VK_A:
                // A runs a fresh select tool over a rectangle equal to the canvas's whole bounds.
                new SelectVisibleTool(plugin).select(plugin.chart.getComponent().getBounds(), false);
                break;

            case KeyEvent.VK_M:
                SchoolHelper.removeSelectedSchools(plugin.echoData);
                break;

            case KeyEvent.VK_DELETE:
                SchoolHelper.removeSchoolsFromCells(plugin.echoData);
                break;

            default:
                plugin.activeMode.keyPressed(ev);
                break;
        }
    }

    @Override
    public void keyTyped(KeyEvent ev)
    {
        plugin.activeMode.keyTyped(ev);
    }

    @Override
    public void keyReleased(KeyEvent ev)
    {
        plugin.activeMode.keyReleased(ev);
    }
}
