// Stand-in for the desktop host's preprocessing configuration tree: the preprocessing settings plug-ins register.
package no.torteno.lsss.config.tree.data;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PreprocessingTree {
    private final List<ConfigurationEntry> entries = new CopyOnWriteArrayList<>();

    public List<ConfigurationEntry> getEntries() {
        return entries;
    }
}
