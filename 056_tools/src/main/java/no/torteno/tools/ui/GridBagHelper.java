/*
 * Wraps a GridBagLayout panel and one mutable GridBagConstraints that is reused for every added
 * component, so settings carry over from one add to the next until they are changed. Callers set
 * fill, weights and width through the helper, then add cells; addLast and addAll end a row with
 * REMAINDER width. At the start and end of each row the left and right insets are zeroed, so rows
 * line up with the panel edges.
 */
package no.torteno.tools.ui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class GridBagHelper {

    private final JPanel panel;
    private final GridBagConstraints constraints = new GridBagConstraints();
    /**
     * True before the first add and right after any add that ended a row; it decides whether the
     * left inset is dropped.
     */
    private boolean startOfRow = true;

    public GridBagHelper() {
        this(new JPanel(new GridBagLayout()));
    }

    public GridBagHelper(JPanel panel) {
        // Checked only when assertions are enabled.
        assert panel.getLayout() instanceof GridBagLayout;
        this.panel = panel;
    }

    public JPanel getPanel() {
        return panel;
    }

    /**
     * Returns the live shared object, so any change made through it applies to every later add.
     */
    public GridBagConstraints getConstraints() {
        return constraints;
    }

    private boolean isFilled() {
        return constraints.fill == GridBagConstraints.HORIZONTAL
                || constraints.fill == GridBagConstraints.BOTH;
    }

    public void fillHorizontal() {
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
    }

    public void fillVertical() {
        constraints.weighty = 1;
        // Keeps horizontal fill if it is already set: after fillHorizontal this gives BOTH,
        // otherwise VERTICAL.
        constraints.fill = isFilled() ? GridBagConstraints.BOTH : GridBagConstraints.VERTICAL;
    }

    public void noFill() {
        // Resets only the horizontal weight; any weighty set by fillVertical stays in effect.
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
    }

    public void add(Component comp) {
        // The insets are cloned first because the edge adjustments below change the shared Insets
        // in place. Restoring the clone afterwards keeps those zeros out of later cells, while
        // GridBagLayout keeps its own copy of the adjusted constraints for this component.
        Insets insets = null;
        if (constraints.insets != null) {
            insets = (Insets)constraints.insets.clone();
            if (startOfRow) {
                constraints.insets.left = 0;
            }
            if (constraints.gridwidth == GridBagConstraints.REMAINDER) {
                constraints.insets.right = 0;
            }
        }
        panel.add(comp, constraints);
        constraints.insets = insets;
        // Example: addAll(a, b) adds a with startOfRow true (left inset 0), leaves it false, then
        // adds b as REMAINDER (right inset 0) and sets it true again for the next row.
        startOfRow = constraints.gridwidth == GridBagConstraints.REMAINDER;
    }

    /**
     * Moves on to the next cell of the row: the fill and horizontal weight set for the cell before do not carry over.
     */
    public void nextCell() {
        noFill();
    }

    public void addLast(Component comp) {
        // The old width is saved and restored so that REMAINDER applies only to this one
        // component.
        int width = constraints.gridwidth;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        add(comp);
        constraints.gridwidth = width;
    }

    public void addAll(Component... comps) {
        if (comps.length == 0) {
            return;
        }

        // Every component but the last uses the current gridwidth; only the last one ends the row.
        for (int i = 0; i < comps.length - 1; i++) {
            add(comps[i]);
        }
        addLast(comps[comps.length - 1]);
    }

    /**
     * Only sets up the shared constraints for a full-width row and adds no component; these
     * settings stay in effect for later adds.
     */
    public void addRow(boolean fillHeight) {
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.weightx = 1.0;
        if (fillHeight) {
            constraints.fill = GridBagConstraints.BOTH;
            constraints.weighty = 1.0;
        }
    }

    public void addSpacer() {
        final JLabel spacer = new JLabel();
        // Only fill is restored afterwards; weighty stays at 1.0 for the components that follow.
        int fill = constraints.fill;
        constraints.fill = GridBagConstraints.VERTICAL;
        constraints.weighty = 1.0;
        addLast(spacer);
        constraints.fill = fill;
    }

}
