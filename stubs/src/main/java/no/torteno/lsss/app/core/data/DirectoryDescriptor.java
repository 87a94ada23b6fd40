// Stand-in for the desktop host's data directory descriptor: the keys a kind of data directory is stored under.
package no.torteno.lsss.app.core.data;

import no.torteno.tools.param.ParameterName;

/**
 * @param mainKey the key of the base directory the host offers for this kind of data
 * @param directoryKey the key the chosen directory is stored under
 * @param name the kind of data, as shown to the user
 */
public record DirectoryDescriptor(ParameterName mainKey, ParameterName directoryKey, String name) {
}
