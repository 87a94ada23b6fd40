package no.torteno.tools.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

/**
 * {@link FlowLayout} whose preferred size wraps the components into rows
 * that fit the width of the parent container.
 */
public class BaselineFlowLayout extends FlowLayout {

    /**
     * Creates a layout manager for the specified container using a
     * centered flow. See {@link FlowLayout#FlowLayout()}
     * for a detailed description of this layout manager.
     */
    public BaselineFlowLayout() {
    }

    /**
     * Creates a layout manager for the specified container using the
     * specified horizontal alignment. See {@link FlowLayout#FlowLayout(int)}
     * for a detailed description of this layout manager.
     *
     * @param align One of LEFT, CENTER, or RIGHT,
     *              as well as LEADING and TRAILING
     */
    public BaselineFlowLayout(int align) {
        super(align);
    }

    /**
     * Creates a layout manager for the specified container with the
     * specified horizontal alignment and horizontal and vertical gaps.
     * See {@link FlowLayout#FlowLayout(int, int, int)} for
     * a detailed description of this layout manager.
     *
     * @param align The alignment value. One of
     *              {@code LEADING}, {@code LEFT}, {@code RIGHT}
     *              {@code TRAILING}, or {@code CENTER}.
     * @param hgap  The horizontal gap between components.
     * @param vgap  The vertical gap between components.
     */
    public BaselineFlowLayout(int align, int hgap, int vgap) {
        super(align, hgap, vgap);
    }

    /**
     * Plain FlowLayout reports one long row; this reports the wrapped height for the parent's
     * width.
     */
    @Override
    public Dimension preferredLayoutSize(Container target) {
        Container parent = target.getParent();
        // Without a parent there is no width to wrap against.
        if (parent == null) {
            return super.preferredLayoutSize(target);
        }
        // Holds the tree lock, as FlowLayout does, while reading children.
        synchronized(target.getTreeLock()) {
            Insets insets = target.getInsets();
            // Gaps are counted at both ends, as in FlowLayout's own margins.
            int borderInsets = insets.left + insets.right + getHgap() * 2;
            int verticalInsets = insets.top + insets.bottom + getVgap()*2;
            // Wrap against the parent's width, so the preferred height follows the enclosing
            // container.
            int maxContainerWidth = parent.getWidth() - borderInsets;
            int count = target.getComponentCount();
            boolean useBaseline = getAlignOnBaseline();
            Dimension dim = new Dimension(0, 0);

            int index = 0;
            while (index < count) {
                boolean startOfRow = true;
                int width = 0;
                int height = 0;
                int maxAscent = 0;
                int maxDescent = 0;

                // Collect components into the current row until one does not fit.
                while (index < count) {
                    Component comp = target.getComponent(index);
                    if (comp.isVisible()) {
                        Dimension d = comp.getPreferredSize();
                        // The first visible component of a row is always taken, even if too wide,
                        // so each row makes progress.
                        if (startOfRow) {
                            startOfRow = false;
                        } else {
                            if (width + d.width > maxContainerWidth) {
                                break;
                            }
                            width += getHgap();
                        }
                        height = Math.max(height, d.height);
                        width += d.width;
                        if (useBaseline) {
                            int baseline = comp.getBaseline(d.width, d.height);
                            // A negative baseline means the component has none; it only affects
                            // the row height.
                            if (baseline >= 0) {
                                maxAscent = Math.max(maxAscent, baseline);
                                maxDescent = Math.max(maxDescent, d.height - baseline);
                            }
                        }
                    }
                    index++;
                }

                if (useBaseline) {
                    // Baseline alignment can make a row taller than its tallest component.
                    height = Math.max(maxAscent + maxDescent, height);
                }
                // Only invisible components remained, so no empty row is added.
                if (startOfRow) {
                    break;
                }
                dim.width = Math.max(dim.width, width);
                // vgap goes between rows only. Example: rows of 20 and 30 with vgap 5 and no
                // insets give 20 + 5 + 30 + 10 = 65.
                if (dim.height > 0) {
                    dim.height += getVgap();
                }
                dim.height += height;
            }

            dim.width += borderInsets;
            dim.height += verticalInsets;
            return dim;
        }
    }
}
