/*
 * Swing component that draws an ordered list of Element2 objects and routes input to them.
 * Painting runs two passes over the list, all backgrounds then all foregrounds, skipping invisible
 * elements. On mouse moves it picks the topmost visible element whose hitTest accepts a small
 * square around the pointer; that element becomes current, receives later events and supplies the
 * cursor. Popup requests search the list the same way for the first hit element that returns a
 * menu.
 */
package no.torteno.tools.view;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

import org.jetbrains.annotations.Nullable;

public class ElementCanvas<O extends Element2> extends JComponent {
    /**
     * List order is paint order and the reverse of hit-test order, so the last element added is
     * drawn last and tested first.
     */
    final List<O> elements = new ArrayList<O>();
    /**
     * Starts as the shared NullElement, and findElementAt returns it instead of null, so dispatch
     * code needs no null check.
     */
    Element2 current = NullElement.instance;
    @Nullable
    Point mouseLocation;

    public ElementCanvas() {
        addComponentListener(new ResizeListener(this));

        final CanvasInputHandler inputHandler = new CanvasInputHandler(this);
        // add listeners
        addMouseListener(inputHandler);
        addMouseMotionListener(inputHandler);
        addMouseWheelListener(inputHandler);
        addKeyListener(inputHandler);
    }

    public void addElement(O element) {
        elements.add(element);
        element.attach(this);
    }

    /**
     * Returns the live list; adding through it directly skips attach.
     */
    public List<O> getElements() {
        return elements;
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        // first, the background of all elements
        for (Element2 element : elements) {
            if (element.isVisible()) {
                element.paintBackground(g2);
            }
        }
        // then, the foreground of all elements
        for (Element2 element : elements) {
            if (element.isVisible()) {
                element.paintForeground(g2);
            }
        }
    }

    private Element2 findElementAt(@Nullable Point p) {
        if (p == null)
            return NullElement.instance;
        final Rectangle2D bounds = toHitRectangle(p);
        for (int i = elements.size() - 1; i >= 0; i--) {
            Element2 candidate = elements.get(i);
            if (candidate.isVisible()) {
                if ((candidate.hitTest(bounds))) {
                    return candidate;
                }
            }
        }
        return NullElement.instance;
    }

    private static Rectangle2D toHitRectangle(Point p) {
        final int HIT_SIZE = 5;
        // For a pointer at (100, 40) this gives a rectangle starting at (95, 35), 11 pixels wide
        // and high, centred on the pointer pixel.
        final int HIT_SIZE2 = HIT_SIZE * 2 + 1;
        return new Rectangle2D.Double(p.getX() - HIT_SIZE, p.getY() - HIT_SIZE, HIT_SIZE2, HIT_SIZE2);
    }

    final void updateCursor() {
        setCurrent(findElementAt(mouseLocation));
    }

    private void setCurrent(Element2 element) {
        if (current != element) {
            current = element;
        }
        setCursor(current.getCursor());
    }

    final void showPopup(Point p) {
        final JPopupMenu menu = findPopupMenu(p);
        if (menu != null) {
            menu.show(ElementCanvas.this, p.x, p.y);
        }
    }

    @Nullable
    private JPopupMenu findPopupMenu(Point p) {
        final Rectangle2D bounds = toHitRectangle(p);
        for (int i = elements.size() - 1; i >= 0; i--) {
            Element2 candidate = elements.get(i);
            if ((candidate.hitTest(bounds))) {
                final JPopupMenu menu = candidate.createPopupMenu(p);
                if (menu != null) {
                    return menu;
                }
            }
        }
        return null;
    }
}
