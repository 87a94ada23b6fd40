package no.torteno.promus.lsss.engine.database.tables.hibernate;

import no.torteno.tools.annotations.Internal;

/**
 * Marker for the classes that depend on Hibernate.
 */
@Internal
interface HibernateMarker {
}
