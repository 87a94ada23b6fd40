// Stand-in for the desktop host's tooltip controller: the hover text of a view, made for the point under the pointer.
package no.torteno.lsss.tooltip;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.function.Function;

import javax.swing.JComponent;

import no.torteno.lsss.echogram.OverlayContext;

import org.jetbrains.annotations.Nullable;

/**
 * Keeps the component's tooltip at the text for the pointer's position; {@link #update} makes it again where the
 * pointer is, when what the view shows has changed.
 */
public class TooltipController {
    private final JComponent component;
    private final Function<Point, String> builder;
    @Nullable private Point pointer;

    public TooltipController(OverlayContext<?> context, JComponent component, Function<Point, String> builder) {
        this.component = component;
        this.builder = builder;
        MouseAdapter tracker = new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                pointer = e.getPoint();
                update();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                pointer = null;
                update();
            }
        };
        component.addMouseListener(tracker);
        component.addMouseMotionListener(tracker);
    }

    /** Makes the text again for the pointer's position; no tooltip while the pointer is away. */
    public void update() {
        Point p = pointer;
        component.setToolTipText(p == null ? null : builder.apply(p));
    }
}
