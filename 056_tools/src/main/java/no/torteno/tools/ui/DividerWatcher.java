/*
 * Registers itself for the pane's divider-location changes when constructed and forwards each new
 * location to the subclass's onDividerMoved.
 */
package no.torteno.tools.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JSplitPane;

/**
 * Calls onDividerMoved with the new location each time the divider of the pane moves, whether by
 * dragging or by setDividerLocation.
 */
abstract class DividerWatcher implements PropertyChangeListener {

    DividerWatcher(JSplitPane pane) {
        pane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, this);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // The property's new value is the location as an Integer, unboxed here for onDividerMoved.
        onDividerMoved((Integer) evt.getNewValue());
    }

    protected abstract void onDividerMoved(int location);
}
