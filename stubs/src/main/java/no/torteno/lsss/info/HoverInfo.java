// Stand-in for the desktop host's hover text: a view's text for the point under the mouse, shown as the view's tool tip.
package no.torteno.lsss.info;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.function.Function;

import javax.swing.JComponent;

import no.torteno.lsss.LsssContext;
import no.torteno.tools.observable.Listener;

import org.jspecify.annotations.Nullable;

/**
 * Describes the point under the mouse while it is over the component, and again on each change it listens to.
 */
public class HoverInfo implements Listener {

    private final JComponent component;
    private final Function<Point, @Nullable String> describer;
    private @Nullable Point point;
    private @Nullable String text;

    public HoverInfo(LsssContext host, JComponent component, Function<Point, @Nullable String> describer) {
        this.component = component;
        this.describer = describer;
        MouseAdapter tracker = new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                show(e.getPoint());
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                show(e.getPoint());
            }

            @Override
            public void mouseExited(MouseEvent e) {
                show(null);
            }
        };
        component.addMouseListener(tracker);
        component.addMouseMotionListener(tracker);
    }

    /** Describes the given point, or shows nothing for null (the mouse left the view). */
    public void show(@Nullable Point point) {
        this.point = point;
        refresh();
    }

    /** Describes the last point again. */
    public void refresh() {
        text = point != null ? describer.apply(point) : null;
        component.setToolTipText(text);
    }

    /** The text shown now, or null. */
    public @Nullable String getText() {
        return text;
    }

    @Override
    public void changed() {
        refresh();
    }
}
