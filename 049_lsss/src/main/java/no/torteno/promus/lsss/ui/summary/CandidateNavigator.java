/*
 * Drives previous and next buttons that move the selected depth map through the depth engine's map
 * list and center the overlay view on the chosen map's first ping. The constructor wires each
 * button to moveSelection with a direction of -1 or 1. It also re-runs updateButtons, wrapped by
 * EdtWrappers.invokeLater, whenever the map controller reports a change. moveSelection takes the
 * first or last entry when nothing is selected. Otherwise findNext steps from the current index
 * with wrap, skipping maps whose first ping key the data file labels contain.
 */
package no.torteno.promus.lsss.ui.summary;

import java.util.List;

import javax.swing.JButton;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.promus.lsss.engine.DataFileLabels;
import no.torteno.promus.lsss.engine.PromusEngine;
import no.torteno.promus.lsss.engine.core.DepthEngine;
import no.torteno.promus.lsss.engine.core.DepthMap;
import no.torteno.promus.lsss.engine.core.SelectedDepth;
import no.torteno.promus.lsss.ui.overlay.OverlayController;
import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.ui.EdtWrappers;
import no.torteno.tools.ui.icons.Icons;

final class CandidateNavigator {

    private final JButton selectPrevButton = Icons.PREVIOUS.apply(new JButton());
    private final JButton selectNextButton = Icons.NEXT.apply(new JButton());

    CandidateNavigator(PromusEngine engine) {
        DepthEngine schoolRegistry = engine.getDepthEngine();
        OverlayController controller = engine.getLsss()
                .getComponents().lookup(OverlayController.class
                );
        SelectedDepth selectedDepth = engine.getSelectedDepth();
        selectPrevButton.addActionListener(e -> {
            moveSelection(engine, selectedDepth,
                    controller, -1);
        });
        selectPrevButton.setToolTipText("Go to previous school candidate");

        selectNextButton.addActionListener(e -> {
            moveSelection(engine, selectedDepth,
                    controller, 1);
        });
        selectNextButton.setToolTipText("Go to next school candidate");
        updateButtons(schoolRegistry);
        schoolRegistry.getMapController().getChanged().addListener(EdtWrappers.invokeLater(() -> {
            updateButtons(schoolRegistry);
        })::listen);
    }

    private void updateButtons(DepthEngine schoolRegistry) {
        // Both buttons share one state: enabled only when the map list has at least one entry,
        // since moveSelection has nothing to step to otherwise.
        boolean none = schoolRegistry.getMapController().getEntries().isEmpty();
        selectPrevButton.setEnabled(!none);
        selectNextButton.setEnabled(!none);
    }

    private static void moveSelection(PromusEngine engine, SelectedDepth iterator,
            OverlayController controller, int direction) {
        DepthMap current = iterator.getDepth();
        List<DepthMap> depthMaps = engine.getDepthEngine().getMapController().getEntries();
        // Guards getFirst, getLast and findNext against an empty list; the selection and view stay
        // as they are.
        if (depthMaps.isEmpty()) {
            return;
        }
        DepthMap next;
        // With no current map, previous starts at the last entry and next at the first, with no
        // label skipping and no cursor move.
        if (current == null) {
            if (direction < 0) {
                next = depthMaps.getLast();
            } else {
                next = depthMaps.getFirst();
            }
        } else {
            int oldIndex = depthMaps.indexOf(current);
            next = findNext(depthMaps, oldIndex,
                    direction, engine.getDataFileLabels());
            // Only this branch moves the cursor to the new map's first ping.
            PingIndex location = next.getMap().firstKey();
            engine.getCursor().select(location);
        }
        iterator.setDepth(next);
        PingIndex location = next.getMap().firstKey();
        Vector3 focus = next.getMap()
                .get(location).getPosition();
        controller.getView().centerOn(focus);
        controller.getView().refresh();

    }

    /**
     * Steps once from current, then keeps stepping while the candidate's first ping key is in the
     * labels, stopping on return to current. Example with 4 maps, current 1, direction 1: tries 2,
     * 3 and 0, then stops at 1 and returns map 1 itself if every map is labelled.
     */
    private static DepthMap findNext(List<DepthMap> depthMaps,
            int current, int direction, DataFileLabels progress) {
        int next = wrap(current, depthMaps.size() - 1, direction);
        // A current candidate that has left the list (-1) ends the cycle on the last index reached.
        if (current < 0) {
            current = direction < 0 ? 0 : depthMaps.size() - 1;
        }
        DepthMap candidate = depthMaps.get(next);
        PingIndex location = candidate.getMap().firstKey();
        while (progress.contains(location)) {
            if (next
                    == current) {
                // Cycled through all candidates
                break;
            }
            next = wrap(next, depthMaps.size() - 1, direction);
            candidate = depthMaps.get(next);
            location = candidate.getMap().firstKey();
        }
        return candidate;
    }

    /**
     * Only the sign of step matters: one down for negative, one up otherwise, wrapping below zero
     * to max and above max to 0. Example: wrap(3, 3, 1) gives 0 and wrap(0, 3, -1) gives 3.
     */
    private static int wrap(int index, int max, int step) {
        if (step < 0) {
            index--;
        } else {
            index++;
        }
        if (index
                < 0) {
            index = max;
        }
        if (index
                > max) {
            index = 0;

        }
        return index;
    }

    JButton getPrevButton() {
        return selectPrevButton;
    }

    JButton getNextButton() {
        return selectNextButton;
    }

}
