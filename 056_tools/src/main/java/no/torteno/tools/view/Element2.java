/*
 * Base class for things drawn on an ElementCanvas. Every hook has a do-nothing default, so
 * subclasses override only what they need: the two paint passes, resize notices, key and mouse
 * events, the cursor and a popup menu. The canvas reference is stored by attach when the element
 * is added to a canvas, and the size getters, repaint and setCursor2 all go through it, so they
 * expect that to have happened first.
 */
package no.torteno.tools.view;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.JPopupMenu;

import no.torteno.tools.WriteOnce;
import no.torteno.tools.ui.Repaintable;

import org.jetbrains.annotations.Nullable;

public abstract class Element2 implements Repaintable {
    private final WriteOnce<ElementCanvas<?>> canvas = new WriteOnce<ElementCanvas<?>>();

    protected Element2() {

    }

    public ElementCanvas<?> getCanvas() {
        return canvas.getValue();
    }

    void attach(ElementCanvas<?> canvas) {
        this.canvas.setValue(canvas);
    }

    public int getCanvasWidth() {
        return getCanvas().getWidth();
    }

    public int getCanvasHeight() {
        return getCanvas().getHeight();
    }

    @Override
    public void repaint() {
        getCanvas().repaint();
    }

    public void setCursor2(Cursor cursor) {
        getCanvas().setCursor(cursor);
    }

    /**
     * Returning false by default means the canvas never picks this element as current or asks it
     * for a popup; override it to take part in hit-testing, which passes an 11-by-11 rectangle
     * around the pointer.
     */
    public boolean hitTest(Rectangle2D bounds) {
        return false;
    }

    public Cursor getCursor() {
        return Cursor.getDefaultCursor();
    }

    public void onResize(GraphicsConfiguration gc, int width, int height) {

    }

    public void paintBackground(Graphics2D g2) {
    }

    public void paintForeground(Graphics2D g2) {
    }

    public void onKeyTyped(KeyEvent e) {
    }

    public void onKeyPressed(KeyEvent e) {
    }

    public void onKeyReleased(KeyEvent e) {
    }

    public void onMouseClicked(MouseEvent e) {
    }

    public void onMousePressed(MouseEvent e) {
    }

    public void onMouseReleased(MouseEvent e) {
    }

    public void onMouseEntered(MouseEvent e) {
    }

    public void onMouseExited(MouseEvent e) {
    }

    public void onMouseDragged(MouseEvent e) {
    }

    public void onMouseMoved(MouseEvent e) {
    }

    public void onMouseWheel(MouseWheelEvent e) {

    }

    public boolean isVisible() {
        return true;
    }

    @Nullable
    public JPopupMenu createPopupMenu(Point actionPoint) {
        return null;
    }
}
