package no.torteno.tools.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JViewport;

/**
 * Stacks visible components top to bottom in columns, starting a new column to the right when the
 * bottom is reached.
 */
public class WrapLayout implements LayoutManager {
    private int limit;
    private boolean equalWidths;

    /**
     * Create a hacky listener for resize events, and use it to invalidate the view.
     *
     * @param view     the component to laying out; must be a child of the scroller
     * @param within   the container within which the wrap layout resides; usually the scroller
     */
    public static void invalidateOnResize(Container within, Container view) {
        // Resizing within invalidates view, so the next validation lays it out again for the new
        // size.
        within.addComponentListener(new InvalidateOnResize(view));
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setEqualWidths(boolean equalWidths) {
        this.equalWidths = equalWidths;
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
        // No-op.
    }

    @Override
    public void removeLayoutComponent(Component comp) {
        // No-op.
    }

    /**
     * Preferred layout size is the same as minimum.
     */
    public Dimension preferredLayoutSize(Container target) {
        // Preferred and minimum size come from the same dry run, so they are always equal.
        return layoutComponents(target, 0, false);
    }

    /**
     * Minimum layout size is the same as preferred.
     */
    public Dimension minimumLayoutSize(Container target) {
        return layoutComponents(target, 0, false);
    }

    @Override
    public void layoutContainer(Container target) {
        layoutComponents(target, 0, true);
    }

    /**
     * Perform the actual layout, given the provided configuration.
     *
     * @param target        the target container
     * @param trialAttempts the number of components per column that may overflow the bottom
     *                      before the layout wraps to a new column
     * @param actualLayout  true to place components; false to just report sizes
     */
    private Dimension layoutComponents(Container target, int trialAttempts, boolean actualLayout) {
        Container parent = target.getParent();
        // Inside a scroll pane the visible viewport size bounds the layout, not the view's own
        // size.
        Dimension limitSize = (parent instanceof JViewport ? parent.getSize() : target.getSize());
        Insets insets = target.getInsets();
        int maxWidth = limitSize.width;
        // A positive limit overrides the available height; only with limit 0 does the horizontal
        // retry below apply.
        int maxHeight = limit > 0 ? limit : limitSize.height;
        int right = maxWidth - insets.right;
        int bottom = maxHeight - insets.bottom;

        int startX = insets.left;
        int startY = insets.top;
        int currentX = startX, currentY = startY;
        int x = startX, y = startY;
        int row = 0;
        int columnWidth = 0;
        int columnBase = 0;
        int skips = 0;

        int count = target.getComponentCount();
        for (int i = 0; i < count; i++) {
            Component component = target.getComponent(i);
            if (component.isVisible()) {
                Dimension size = component.getPreferredSize();

                // With trialAttempts n, the first n components that overflow a column stay in it;
                // the next overflow starts a new column.
                if (currentY + size.height > bottom) {
                    // Component doesn't fit vertically.
                    if (skips < trialAttempts) {
                        // Let this component overflow the column.
                        skips++;
                    } else {
                        // Go to the next column! We have skipped enough.
                        row++;    // increment before use
                        columnWidth = size.width;
                        columnBase = i;
                        skips = 0;
                        // The new column starts at the right edge of everything placed so far.
                        currentX = x;
                        currentY = startY;
                    }
                }

                // Each retry lets one more component overflow per column, making columns taller
                // and fewer. Recursion ends: with enough allowance everything stays in column 0,
                // where this check is skipped.
                if (currentX + size.width > right && row > 0 && limit == 0) {
                    // Component doesn't fit window horizontally, and we haven't been handed a limit, so try again
                    return layoutComponents(target, trialAttempts + 1, actualLayout);
                }

                int width;
                if (equalWidths) {
                    // Equal widths: when a wider component appears, the column restarts from its
                    // first component at the new width. The width only grows, so this ends.
                    if (columnWidth < size.width) {
                        // This column is too narrow; go back and redo it.
                        columnWidth = size.width;
                        skips = 0;
                        currentY = startY;
                        i = columnBase - 1;
                        continue;
                    } else {
                        width = columnWidth;
                    }
                } else {
                    width = size.width;
                }

                if (actualLayout) {
                    component.setBounds(currentX, currentY, width, size.height);
                }

                currentY += size.height;
                x = Math.max(x, currentX + size.width);
                y = Math.max(y, currentY);
            }
        }

        // The extent covers every placed component plus the right and bottom insets.
        return new Dimension(x + insets.right, y + insets.bottom);
    }

}
