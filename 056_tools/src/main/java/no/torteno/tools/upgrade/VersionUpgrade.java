/*
 * Upgrades data by repeatedly reading its version, asking the provider for the step from that
 * version and applying it, until the data reports the current version. The loop needs each step to
 * change the version it reads back; a missing step, or a step that leaves the version as it was,
 * ends it with UpgradeException, which is unchecked.
 */
package no.torteno.tools.upgrade;

import java.util.function.Function;

/**
 * Brings data of an older version up to the current one, one step at a time: the provider's upgrader for the version
 * read, until the current version is read. Data of the current version is handed back as it is.
 */
public class VersionUpgrade<T> implements Upgrader<T> {
    private final String name;
    private final String version;
    private final Function<T, String> readVersion;
    private final UpgraderProvider<T> steps;

    /**
     * @param name        what is upgraded, for messages
     * @param version     the current version
     * @param readVersion the version of some data
     * @param steps       the upgrader from each older version to the next
     */
    public VersionUpgrade(String name, String version, Function<T, String> readVersion, UpgraderProvider<T> steps) {
        this.name = name;
        this.version = version;
        this.readVersion = readVersion;
        this.steps = steps;
    }

    public String getVersion() {
        return version;
    }

    /**
     * @throws UpgradeException when a step leaves the version unchanged or the provider has none for it
     */
    @Override
    public T upgrade(T data) {
        String read = readVersion.apply(data);
        // With current version 3 and data at 1, the steps for 1 and then 2 run, and data read as 3
        // leaves the loop.
        while (!version.equals(read)) {
            Upgrader<T> step = steps.getUpgrader(read);
            if (step == null) {
                throw new UpgradeException("No upgrade of " + name + " from version " + read + " to " + version);
            }
            data = step.upgrade(data);
            String next = readVersion.apply(data);
            // Without this check, a step that doesn't advance the version would be asked for again
            // forever.
            if (next.equals(read)) {
                throw new UpgradeException("Upgrade of " + name + " from version " + read + " left it unchanged");
            }
            read = next;
        }
        return data;
    }
}
