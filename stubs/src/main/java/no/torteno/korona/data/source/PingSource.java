// Stand-in for the processing engine's ping source: where pings come from, with the navigator that finds them.
package no.torteno.korona.data.source;

import no.torteno.korona.data.datamanager.DataFileSet;

/**
 * A source of pings; its navigator finds a ping's index by ping number and places pings (a DataFileSet is its own).
 */
public interface PingSource {

    DataFileSet getNavigator();
}
