package no.torteno.promus.lsss.engine.core;

import no.torteno.promus.data.format.records.SampleInfo;
import no.torteno.tools.observing.ChangeNotifier;

/**
 * Depth-wise sample range that should be rendered.
 *
 */
public final class DepthIndexes {

    /**
     * Both indexes start at 0.
     */
    private int minDepthIndex;
    private int maxDepthIndex;
    private final ChangeNotifier changes;

    /**
     * Create indexes.
     *
     * @param depthSelection depth selection
     */
    public DepthIndexes(DepthSelection depthSelection) {
        this.changes = new ChangeNotifier();
        // For each present sample with SampleInfo, the indexes are only clamped down, never
        // raised. Both the minimum and the maximum are clamped against the row
        // count. For example, maxDepthIndex 50 with a row count of 20 becomes 19. A count of 0
        // gives -1. An empty Optional or a missing header leaves both indexes as they are.
        depthSelection.getSampleObservable().addListener(
                opt -> opt.ifPresent(file -> {
                    SampleInfo info = file
                            .getHeader()
                            .get(SampleInfo.class);
                    if (info != null) {
                        setMinDepthIndex(
                                Math.min(minDepthIndex, info.getRowCount() - 1)
                        );
                        setMaxDepthIndex(
                                Math.min(maxDepthIndex, info.getRowCount() - 1)
                        );
                    }
                        }
                )
        );
    }

    //<editor-fold defaultstate="collapsed" desc="Getters and setters">
    /**
     * Gets minimum depth index.
     *
     * @return minimum depth
     */
    public int getMinDepthIndex() {
        return minDepthIndex;
    }

    /**
     * Sets minimum depth index.
     *
     * @param minDepth depth
     */
    public void setMinDepthIndex(int minDepth) {
        // Fires only on an actual change. The same rule applies to setMaxDepthIndex.
        if (minDepthIndex == minDepth) {
            return;
        }
        this.minDepthIndex = minDepth;
        changes.fire();
    }

    /**
     * Gets maximum depth index.
     *
     * @return maximum depth
     */
    public int getMaxDepthIndex() {
        return maxDepthIndex;
    }

    /**
     * Sets maximum depth on depth scale.
     *
     * @param maxDepth depth
     */
    public void setMaxDepthIndex(int maxDepth) {
        if (maxDepthIndex == maxDepth) {
            return;
        }
        this.maxDepthIndex = maxDepth;
        changes.fire();
    }

    /**
     * Gets change notifier.
     * Notifies listeners about changes in depth indexes.
     *
     * @return change notifier
     */
    public ChangeNotifier getChanges() {
        return changes;
    }

    //</editor-fold>
}
