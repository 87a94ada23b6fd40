// Stand-in for the desktop host's data configuration: the data pages, preprocessing modules and settings stores the
// plug-ins register.
package no.torteno.lsss.core.config.data;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataConfiguration {
    private final List<Object> preprocessingSettings = new CopyOnWriteArrayList<>();
    private final List<Object> preprocessors = new CopyOnWriteArrayList<>();
    private final List<Object> settingsStores = new CopyOnWriteArrayList<>();

    /** The plug-ins' data pages. */
    public List<Object> getPreprocessingSettings() {
        return preprocessingSettings;
    }

    /** The plug-ins' preprocessing modules. */
    public List<Object> getPreprocessors() {
        return preprocessors;
    }

    /** The plug-ins' settings kept with the project. */
    public List<Object> getSettingsStores() {
        return settingsStores;
    }

    /** The same lists under the names some plug-ins register with: preprocessing modules. */
    public List<Object> preprocessors() {
        return preprocessors;
    }

    /** Data pages. */
    public List<Object> stores() {
        return preprocessingSettings;
    }

    /** Settings kept with the project (the grid a plug-in counts its data in). */
    public List<Object> counters() {
        return settingsStores;
    }

    /** Settings kept with the project. */
    public List<Object> settings() {
        return settingsStores;
    }
}
