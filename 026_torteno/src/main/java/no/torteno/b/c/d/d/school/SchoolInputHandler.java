/*
 * Routes keyboard and mouse events from the school canvas to the view's currently active tool.
 * Popup triggers are intercepted to show the school context menu instead. A few keys are handled
 * here and are not forwarded: Tab switches tools, M and Delete remove schools, and A selects over
 * the whole canvas. Because activeNode is read on every event, a tool switch takes effect at once.
 */
package no.torteno.b.c.d.d.school;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import no.torteno.echo.view.SchoolContextMenu;
import no.torteno.school.visualizer.SchoolHelper;
import no.torteno.tools.Utils;
import no.torteno.tools.swing.InputAdapter;

/**
 * Input handler and keyboard shortcuts.
 */
class SchoolInputHandler extends InputAdapter {

    private final SchoolView school;

    SchoolInputHandler(final SchoolView school) {
        this.school = school;
    }

    @Override
    public void mouseClicked(final MouseEvent ev) {
        school.activeNode.mouseClicked(ev);
    }

    @Override
    public void mousePressed(final MouseEvent ev) {
        // The popup check runs on both press and release because which of the two is the popup
        // trigger differs between platforms; a trigger event is not passed on to the tool.
        if (!showContextMenu(ev)) {
            school.activeNode.mousePressed(ev);
        }
    }

    @Override
    public void mouseReleased(final MouseEvent ev) {
        if (!showContextMenu(ev)) {
            school.activeNode.mouseReleased(ev);
        }
    }

    @Override
    public void mouseEntered(final MouseEvent ev) {
        school.activeNode.mouseEntered(ev);
    }

    @Override
    public void mouseExited(final MouseEvent ev) {
        school.activeNode.mouseExited(ev);
    }

    @Override
    public void mouseDragged(final MouseEvent ev) {
        school.activeNode.mouseDragged(ev);
    }

    @Override
    public void mouseMoved(final MouseEvent ev) {
        school.activeNode.mouseMoved(ev);
    }

    /**
     * Builds a fresh context menu at the event point and shows it on the event's component;
     * returns whether the event was consumed this way.
     */
    private boolean showContextMenu(final MouseEvent ev) {
        if (ev.isPopupTrigger()) {
            new SchoolContextMenu(school.mapContext, school.layerManager, ev.getPoint())
                    .getMenu()
                    .show(ev.getComponent(), ev.getX(), ev.getY());
            return true;
        }
        return false;
    }

    @Override
    public void keyPressed(final KeyEvent ev) {
        switch (ev.getKeyCode()) {
            case KeyEvent.VK_TAB:
                // Tab steps forward through the view's tool list and Shift+Tab steps backwards, by
                // passing +1 or -1 to Utils.cycle.
                school.setActiveNode(
                        Utils.cycle(
                                school.nodes,
                                school.activeNode,
                                ev.isShiftDown() ? -1 : 1));
                break;
            case KeyEvent.VK_M:
                SchoolHelper.removeSelectedSchools(school.dataModel);
                break;
            case KeyEvent.VK_DELETE:
                SchoolHelper.removeSchoolsFromCells(school.dataModel);
                break;
            // Runs a non-extending selection over the canvas component's bounds with a new
            // selection tool, replacing the current selection.
            case KeyEvent.VK_A:
                new SchoolSelectionNode(school).select(
                        school.layerManager.getComponent().getBounds(),
                        false);
                break;
            // Any other key goes to the active tool.
            default:
                school.activeNode.keyPressed(ev);
                break;
        }
    }

    @Override
    public void keyTyped(final KeyEvent ev) {
        school.activeNode.keyTyped(ev);
    }

    @Override
    public void keyReleased(final KeyEvent ev) {
        school.activeNode.keyReleased(ev);
    }
}
