/*
 * Supplies an Upgrader for a given version string.
 */
package no.torteno.tools.upgrade;

public interface UpgraderProvider<T> {

    Upgrader<T> getUpgrader(String version);
}
