// Stand-in for the desktop host's task monitor: the background work of the plug-ins that the host shows the user.
package no.torteno.lsss.tasks;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import no.torteno.lsss.gui.modules.core.preprocessing.PreprocessingModule;
import no.torteno.tools.logging.Log;

/**
 * A plug-in attaches its preprocessing module; each run the module starts is then reported as a host task (logged).
 */
public class TaskMonitor {
    private final Set<PreprocessingModule> attached = ConcurrentHashMap.newKeySet();

    /** Follows the module's runs; a module attached again is followed once. */
    public void attach(PreprocessingModule module) {
        if (attached.add(module)) {
            module.getController().getRuns().addListener(
                    pings -> Log.LOGGER.info(module.getName().getTitle() + " preprocessing started"));
        }
    }
}
