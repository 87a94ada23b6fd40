// Stand-in for the desktop host's data and preprocessing pages: the data-file sources and preprocessing sources
// plug-ins show there.
package no.torteno.lsss.config.tree.display;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DisplayTree {
    private final List<Object> dataEntries = new CopyOnWriteArrayList<>();
    private final List<Object> preprocessingEntries = new CopyOnWriteArrayList<>();

    public List<Object> getDataEntries() {
        return dataEntries;
    }

    public List<Object> getPreprocessingEntries() {
        return preprocessingEntries;
    }
}
