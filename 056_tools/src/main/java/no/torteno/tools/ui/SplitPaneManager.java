package no.torteno.tools.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import no.torteno.tools.MathUtils;
import no.torteno.tools.concurrent.ThreadPools;
import no.torteno.tools.progress.ChangeNotifier;

import org.jetbrains.annotations.Nullable;

/** A split-of-splits that can handle a dynamic number of components. */
public class SplitPaneManager {
    /**
     * Only read when split panes are built, so changing it needs a rebuild.
     */
    private int orientation;

    private final JPanel panel = new JPanel(new BorderLayout());
    private final List<JSplitPane> splitPanes = new ArrayList<>();
    private final List<JComponent> components = new ArrayList<>();
    final ChangeNotifier resizeHandler = new ChangeNotifier();
    @Nullable private Future<?> pendingUpdate;

    /**
     * Toggle for supporting either vertical or horizontal splits.
     *
     * @param orientation either {@link JSplitPane#VERTICAL_SPLIT} or {@link JSplitPane#HORIZONTAL_SPLIT}.
     */
    public SplitPaneManager(int orientation) {
        this.orientation = orientation;
    }

    /** Add a new component to the end of the list of components managed by this splitter. */
    public void add(JComponent component) {
        components.add(component);
        rebuild();
    }

    /** Add all given components to the end of the list of components managed by this splitter. */
    public void addAll(Collection<? extends JComponent> components) {
        this.components.addAll(components);
        rebuild();
    }

    /** Return the panel that is fully managed by this splitter. */
    public JComponent getPanel() {
        return panel;
    }

    /** Return the list of managed components. */
    public List<JComponent> getComponents() {
        // The live internal list; changing it directly does not rebuild the panes.
        return components;
    }

    /**
     * Set the position of the splitters according to the given list.
     *
     * @param dividerLocations list of locations for the splitters, matching index to {@link #splitPanes}.
     */
    public void setDividerLocations(List<Integer> dividerLocations) {
        // Extra locations or extra panes are ignored.
        int n = Math.min(dividerLocations.size(), splitPanes.size());
        for (int i = 0; i < n; i++) {
            splitPanes.get(i).setDividerLocation(dividerLocations.get(i));
        }
    }

    /**
     * Rebuild the split-of-splits entirely.
     */
    private void rebuild() {
        panel.removeAll();

        // Builds a right-nested chain: for A, B, C this is split(A, split(B, C)). One component
        // gives no split panes; none leaves the panel empty.
        splitPanes.clear();
        if (!components.isEmpty()) {
            Component currentTail = MathUtils.lastOf(components);
            for (int i = components.size() - 2; i >= 0; i--) {
                JSplitPane splitPane = newSplitPane(components.get(i), currentTail);
                splitPanes.add(splitPane);
                currentTail = splitPane;
            }
            // After reversing, index 0 is the outermost pane, holding the first component.
            Collections.reverse(splitPanes);

            panel.add(currentTail);
        }

        updateLayout();
    }

    /**
     * Update the layout of the split-of-splits, including the divider locations.
     * This method can be called any time to re-evaluate the sizes of the components.
     */
    public void updateLayout() {
        // Only one retry is pending at a time; a newer call replaces it.
        if (pendingUpdate != null) {
            pendingUpdate.cancel(true);
            pendingUpdate = null;
        }
        // Dividers cannot be placed before the panel has a size, so this retries after 1 ms on the
        // EDT until it does.
        if (componentSize(panel) == 0) {
            // Do not compute dividers when the wrapping panel has a zero
            // size; recompute shortly afterwards instead.
            pendingUpdate = ThreadPools.schedule(() -> SwingUtilities.invokeLater(this::updateLayout), 1, TimeUnit.MILLISECONDS);
            return;
        }

        // Each component gets an equal share. Fractions are carried over, so locations differ by
        // at most one pixel. Example: 302 px over 4 components is 75.5, giving locations 75, 76,
        // 75.
        double baseLocation = components.isEmpty() ? 0d : (double) availableSpace() / components.size();
        double pendingTweak = baseLocation - (int) baseLocation;
        double currentTweak = 0;
        for (int i = 0; i < splitPanes.size(); i++) {
            JSplitPane splitPane = splitPanes.get(i);

            // Each location is relative to its own pane, so every pane uses the same share.
            int location = (int) baseLocation;
            currentTweak += pendingTweak;
            if (currentTweak >= 1.0d) {
                location++;
                currentTweak -= 1.0d;
            }

            splitPane.setDividerLocation(location);
            // Each pane gives its first component 1/(remaining components) of any extra space; for
            // 3 components the weights are 1/3 then 1/2, keeping extra space evenly shared.
            splitPane.setResizeWeight(1d / (components.size() - i));
            splitPane.validate();
        }
        panel.validate();
        panel.repaint();
    }

    /** Remove all components from the split-of-splits. */
    public void clear() {
        components.clear();
        rebuild();
    }

    /** Returns true if the splitters are horizontal. */
    public boolean isHorizontal() {
        return orientation == JSplitPane.HORIZONTAL_SPLIT;
    }

    /** Swap between horizontal and vertical. */
    public void toggleOrientation() {
        // Orientation is fixed when a pane is created, so toggling rebuilds every pane.
        orientation = isHorizontal() ? JSplitPane.VERTICAL_SPLIT : JSplitPane.HORIZONTAL_SPLIT;
        rebuild();
    }

    private JSplitPane newSplitPane(Component a, Component b) {
        JSplitPane newSplitPane = new JSplitPane(orientation, a, b);
        new DividerListener(this, newSplitPane);
        newSplitPane.setBorder(BorderFactory.createEmptyBorder());
        return newSplitPane;
    }

    /**
     * Return a notifier that is triggered when one of the dividers is moved.
     */
    public ChangeNotifier getResizeHandler() {
        return resizeHandler;
    }

    /** Return the current split panes. */
    public List<JSplitPane> getSplitPanes() {
        return splitPanes;
    }

    /** Pick out either width or height, depending on this split-of-splits's orientation. */
    public int mainSize(Dimension area) {
        return isHorizontal() ? area.width : area.height;
    }

    /** Pick out either width or height of the component, depending on this split-of-splits's orientation. */
    public int componentSize(Component component) {
        return isHorizontal() ? component.getWidth() : component.getHeight();
    }

    /** Return the total amount of space available for the components, taking into account the size of the dividers. */
    public int availableSpace() {
        int size = componentSize(panel);
        if (!splitPanes.isEmpty()) {
            // Each pane's divider takes up space along the main axis.
            size -= splitPanes.size() * Dialogs.dividerSize();
        }
        return size;
    }
}
