/*
 * Exposes the parameters that one panel edits, as a collection.
 */
package no.torteno.tools.param;

import java.util.Collection;

/**
 * Holds parameters that are edited together, in one parameter panel.
 */
public interface ParameterContainer {

    Collection<? extends Parameter<?>> getParameterCollection();
}
