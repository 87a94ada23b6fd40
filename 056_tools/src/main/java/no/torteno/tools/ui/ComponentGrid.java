package no.torteno.tools.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Grid of components, laid out as many as fit on one line.
 * An alternative to {@link BaselineFlowLayout}; this component also handles item breaks.
 */
public class ComponentGrid {
    private final int hgap;
    private final int vgap;
    private final int sectionGap;
    private final JPanel panel = new JPanel(new GridBagLayout());
    private final List<Component> items = new ArrayList<>();

    /**
     * @param sectionGap extra vertical space to add when jumping to a new section with an item break.
     */
    public ComponentGrid(int hgap, int vgap, int sectionGap) {
        this.hgap = hgap;
        this.vgap = vgap;
        this.sectionGap = sectionGap;
    }

    /** Remove all items from this grid. */
    public void clear() {
        // The panel keeps its old contents until the next layoutForWidth.
        items.clear();
    }

    /** Add a new item to the grid. */
    public void add(Component item) {
        items.add(item);
    }

    /**
     * Jump to the next row right away; the next row is separated by the section gap.
     */
    public void addBreak() {
        // Null marks a break. Breaks on an empty row, including repeated ones, add nothing.
        items.add(null);
    }

    /** Return the Swing panel that acts as the view of this grid. */
    public JComponent getPanel() {
        return panel;
    }

    /**
     * Set up the grid layout to fit as many items in each row as possible,
     * and add rows as needed.
     *
     * @param width a preferred width, in pixels; generally the owner's width.
     * @return the actual resulting dimensions in pixels.
     */
    public Dimension layoutForWidth(int width) {
        panel.removeAll();

        GridBagConstraints c = new GridBagConstraints();
        // Each row box spans the whole grid width, one grid row per box.
        c.gridwidth = GridBagConstraints.REMAINDER;     // I'm adding one row at a time; never add more
        c.fill = GridBagConstraints.HORIZONTAL;         // Stretch rows horizontally
        c.weightx = 1.0;                                // Share horizontal space
        c.anchor = GridBagConstraints.WEST;             // Align left
        int maxWidth = 0;
        int fullHeight = 0;

        int currentWidth = 0;
        int currentHeight = 0;
        Box currentBox = Box.createHorizontalBox();
        boolean lastWasRequestedBreak = false;
        // Runs once past the end with a null item so the last row is flushed.
        for (int i = 0; true; i++) {
            boolean end = i == items.size();
            Component item = end ? null : items.get(i);
            Dimension d = item == null ? null : item.getPreferredSize();
            // The first item in a row is always placed, even if too wide. Example: width 100, hgap
            // 10, items 40, 40, 40: 40 + 10 + 40 = 90, then 90 + 10 + 40 = 140 > 100, so the third
            // item starts a new row.
            if (d == null || (currentBox.getComponentCount() > 0 && currentWidth + hgap + d.width > width)) {
                // Got a width-break!
                if (currentBox.getComponentCount() > 0) {
                    // Add a filled row to the panel immediately.
                    if (panel.getComponentCount() > 0) {
                        // The gap before a row is sectionGap when the previous row ended with a
                        // requested break, and vgap after a width break.
                        int gap = lastWasRequestedBreak ? sectionGap : vgap;
                        fullHeight += gap;
                        panel.add(Box.createVerticalStrut(gap), c);
                    }
                    fullHeight += currentHeight;
                    maxWidth = Math.max(maxWidth, currentWidth);
                    panel.add(currentBox, c);
                    // Start a new empty row.
                    currentBox = Box.createHorizontalBox();
                    currentWidth = 0;
                    currentHeight = 0;
                    lastWasRequestedBreak = d == null;
                }
                if (end) {
                    break;
                }
                if (d == null) {
                    continue;
                }
            }
            if (currentBox.getComponentCount() > 0) {
                // Add padding.
                currentWidth += hgap;
                currentBox.add(Box.createHorizontalStrut(hgap));
            }
            currentWidth += d.width;
            currentHeight = Math.max(currentHeight, d.height);
            currentBox.add(item);
        }
        panel.validate();
        panel.repaint();
        // Reported size excludes GridBag stretching; it sums rows, gaps and the widest row.
        return new Dimension(maxWidth, fullHeight);
    }
}
