/*
 * Holds the two fan indices the numerical view shows and fires one shared change signal whenever
 * either index takes a new value; listeners get the signal from getChanged.
 */
package no.torteno.promus.lsss.engine.state;

import no.torteno.tools.event.ChangeSignal;

/**
 * The fan pair the numerical view shows: a horizontal and a vertical fan index, both from 0. Setting
 * another index fires the change signal.
 */
public final class FanSelection {
    private final ChangeSignal changed = new ChangeSignal();
    private int horizontalFan;
    private int verticalFan;

    public int getHorizontalFan() {
        return horizontalFan;
    }

    public int getVerticalFan() {
        return verticalFan;
    }

    public void setHorizontalFan(int fan) {
        // An equal value fires nothing, so calling this repeatedly with the same index sends no
        // events. Any int is stored as given.
        if (fan != horizontalFan) {
            horizontalFan = fan;
            changed.fire();
        }
    }

    public void setVerticalFan(int fan) {
        if (fan != verticalFan) {
            verticalFan = fan;
            changed.fire();
        }
    }

    public ChangeSignal getChanged() {
        return changed;
    }
}
