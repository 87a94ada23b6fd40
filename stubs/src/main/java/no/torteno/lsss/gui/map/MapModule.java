// Stand-in for the desktop host's map view: the module plug-ins register map overlays on.
package no.torteno.lsss.gui.map;

import no.torteno.tools.event.ChangeSignal;

/**
 * Shows the survey area; its overlays are drawn over it.
 */
public class MapModule {
    private final ChangeSignal viewChanges = new ChangeSignal();

    /**
     * Fired when the map is panned or zoomed.
     */
    public ChangeSignal getViewChanges() {
        return viewChanges;
    }
}
