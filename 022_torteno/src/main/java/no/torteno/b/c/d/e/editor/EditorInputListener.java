/*
 * Forwards each mouse and key event from the map component to the editor's current tool. It reads
 * editor.activeHandler on every event, so a working-mode switch takes effect at once.
 * Popup-trigger presses and releases open a context menu instead, and four keys act as editor
 * shortcuts before the tool sees them.
 */
package no.torteno.b.c.d.e.editor;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import no.torteno.school.view.SchoolTools;
import no.torteno.echo.view.export.SchoolMenu;
import no.torteno.tools.ui.InputAdapter;

final class EditorInputListener extends InputAdapter {

    private final SchoolEditor editor;

    EditorInputListener(SchoolEditor editor) {
        this.editor = editor;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        editor.activeHandler.mouseClicked(e);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        if (!handlePopup(e)) {
            editor.activeHandler.mousePressed(e);
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (!handlePopup(e)) {
            editor.activeHandler.mouseReleased(e);
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        editor.activeHandler.mouseEntered(e);
    }

    @Override
    public void mouseExited(MouseEvent e) {
        editor.activeHandler.mouseExited(e);
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        editor.activeHandler.mouseDragged(e);
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        editor.activeHandler.mouseMoved(e);
    }

    /**
     * Called from both press and release because AWT reports the popup trigger on a different one
     * per platform. When it fires, the menu opens at the pointer and true tells the caller to keep
     * the event from the tool.
     */
    private boolean handlePopup(MouseEvent e) {
        if (e.isPopupTrigger()) {
            new SchoolMenu(editor.session, editor.map, e.getPoint())
                    .getMenu().show(e.getComponent(), e.getX(), e.getY());
            return true;
        }
        return false;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Tab and Shift+Tab step the working mode forward or back, and A runs a rectangle
        // selection over the map component's bounds. M removes the selected schools and Delete
        // clears excluded pings. None of these keys reach the active tool.
        switch (e.getKeyCode()) {
            case KeyEvent.VK_TAB ->
                editor.workingMode.step(e.isShiftDown() ? -1 : 1);
            case KeyEvent.VK_A ->
                new FeatureSelector(editor).selectRectangle(editor.map.getComponent().getBounds(), false);
            case KeyEvent.VK_M ->
                SchoolTools.removeSelectedSchools(editor.schools);
            case KeyEvent.VK_DELETE ->
                SchoolTools.clearExcludedPings(editor.schools);
            default -> editor.activeHandler.keyPressed(e);
        }
    }

    @Override
    public void keyTyped(KeyEvent e) {
        editor.activeHandler.keyTyped(e);
    }

    @Override
    public void keyReleased(KeyEvent e) {
        editor.activeHandler.keyReleased(e);
    }
}
