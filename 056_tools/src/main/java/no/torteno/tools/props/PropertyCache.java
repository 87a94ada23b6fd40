/*
 * Bridges a Listener to an Observable: each changed() call fires the cache itself to its
 * listeners, which then read the properties again.
 */
package no.torteno.tools.props;

import no.torteno.tools.observable.Listener;
import no.torteno.tools.progress.Observable;

/**
 * The cached display properties of an owner: told that a property changed (it listens to the
 * properties), it tells its own listeners, which then read the properties again.
 */
public class PropertyCache extends Observable<PropertyCache> implements Listener {

    @Override
    public void changed() {
        fire(this);
    }
}
