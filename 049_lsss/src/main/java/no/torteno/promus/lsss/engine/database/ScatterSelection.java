/*
 * Has one method, a map from each school type to an ordered set of stored 3D scatter records;
 * RegrowPlan implements it over a ScatterStore.
 */
package no.torteno.promus.lsss.engine.database;

import java.util.Map;
import java.util.NavigableSet;

import no.torteno.promus.lsss.engine.database.tables.SchoolType;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Scatter3D;

/**
 * Stored 3D scatter records picked out of the survey's (such as the records a regrow of a ping
 * range replaces), by scatter type.
 */
public interface ScatterSelection {

    Map<SchoolType, NavigableSet<Scatter3D>> getScatters();
}
