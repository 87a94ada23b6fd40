package no.torteno.tools.event;

import no.torteno.tools.progress.Observable;

/**
 * An event that hands each fired value to its listeners.
 */
public class ValueEvent<T> extends Observable<T> {
}
