/*
 * Declares an empty package-private marker interface annotated @Internal, which has no members.
 */
package no.torteno.prombe.lsss.engine.database.tables.hibernate;

import no.torteno.tools.annotations.Internal;

@Internal
interface TableMarker {

}
