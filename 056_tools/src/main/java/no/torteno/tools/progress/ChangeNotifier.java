/*
 * Fires itself as the value to every added DebouncedTask through an Observable, so each listener
 * just runs its no-argument listen().
 */
package no.torteno.tools.progress;

/**
 * Tells its listeners that something changed, without a value.
 */
public class ChangeNotifier {

    private final Observable<Object> listeners = new Observable<>();

    public void addListener(DebouncedTask listener) {
        listeners.add(listener);
    }

    public void fireChange() {
        listeners.fire(this);
    }
}
