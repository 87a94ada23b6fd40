package no.torteno.promus.lsss.engine.database.tables.hibernate;

import no.torteno.tools.architecture.DependencyMarker;

/**
 * Marker for the classes that depend on Hibernate.
 */
@DependencyMarker
interface HibernateMarker {
}
