/*
 * Forwards divider moves from one split pane to the owning manager's resize notifier.
 */
package no.torteno.tools.ui;

import javax.swing.JSplitPane;

class DividerListener extends DividerWatcher {
    final SplitPaneManager owner;

    DividerListener(SplitPaneManager owner, JSplitPane pane) {
        super(pane);
        this.owner = owner;
    }

    @Override
    protected void onDividerMoved(int location) {
        owner.resizeHandler.fireChange();
    }
}
