package no.torteno.promus.lsss.visualizer.lasso;

import no.torteno.tools.annotations.DesignNote;

/**
 * Marker interface with no members, kept as a design note.
 */
@DesignNote
interface SelectionHandler {

}
