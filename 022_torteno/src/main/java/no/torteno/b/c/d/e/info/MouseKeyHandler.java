/*
 * Forwards the scene component's mouse and key events to whichever map tool the OmniTool holds,
 * reading currentTool on every event so a working-mode switch takes effect without re-registering
 * listeners. Popup-trigger presses and releases open the school context menu instead of reaching
 * the tool, and a few keys are handled here before delegation.
 */
package no.torteno.b.c.d.e.info;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import no.torteno.school.view.SchoolTools;
import no.torteno.echo.view.export.SchoolMenu;
import no.torteno.tools.ui.InputAdapter;

final class MouseKeyHandler extends InputAdapter {
    private final OmniTool omniTool;

    MouseKeyHandler(OmniTool omniTool) {
        this.omniTool = omniTool;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        omniTool.currentTool.mouseClicked(e);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Swing reports the popup trigger on press on some platforms and on release on others, so
        // both paths check it, and a shown menu keeps the event from the tool.
        if (!showPopupIfTrigger(e)) {
            omniTool.currentTool.mousePressed(e);
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (!showPopupIfTrigger(e)) {
            omniTool.currentTool.mouseReleased(e);
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        omniTool.currentTool.mouseEntered(e);
    }

    @Override
    public void mouseExited(MouseEvent e) {
        omniTool.currentTool.mouseExited(e);
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        omniTool.currentTool.mouseDragged(e);
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        omniTool.currentTool.mouseMoved(e);
    }

    private boolean showPopupIfTrigger(MouseEvent e) {
        if (e.isPopupTrigger()) {
            new SchoolMenu(omniTool.session, omniTool.scene, e.getPoint())
                .getMenu()
                .show(e.getComponent(), e.getX(), e.getY());
            return true;
        }
        return false;
    }

    @Override
    public void keyPressed(KeyEvent evt) {
        switch (evt.getKeyCode()) {
            // Tab steps the working mode forward and Shift+Tab steps it backward; the four keys in
            // this switch never reach the current tool.
            case KeyEvent.VK_TAB -> omniTool.workingMode.step(evt.isShiftDown() ? -1 : 1);
            case KeyEvent.VK_M -> SchoolTools.removeSelectedSchools(omniTool.schools);
            case KeyEvent.VK_DELETE -> SchoolTools.clearExcludedPings(omniTool.schools);
            // A fresh SelectTool applies a selection covering the whole scene component's bounds.
            case KeyEvent.VK_A -> new SelectTool(omniTool).selectRectangle(omniTool.scene.getComponent()
                .getBounds(), false);
            default -> omniTool.currentTool.keyPressed(evt);
        }
    }

    @Override
    public void keyTyped(KeyEvent e) {
        omniTool.currentTool.keyTyped(e);
    }

    @Override
    public void keyReleased(KeyEvent e) {
        omniTool.currentTool.keyReleased(e);
    }
}
