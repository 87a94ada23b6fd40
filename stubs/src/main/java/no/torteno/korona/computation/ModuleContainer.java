// Stand-in for the processing engine's computation context: holds the active modules and runs pings through them.
package no.torteno.korona.computation;

import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.data.ping.Ping;

public class ModuleContainer {
    private final List<SimplePingModule> modules = new ArrayList<>();

    public void add(SimplePingModule module) {
        module.setModuleContainer(this);
        modules.add(module);
    }

    /** The active modules of the given type, in the order they were added. */
    public <T> List<T> getModules(Class<T> type) {
        return modules.stream().filter(type::isInstance).map(type::cast).toList();
    }

    /**
     * Resets every module, hands each the pings in order, ends their input and then refreshes the views of the
     * modules that have one.
     */
    public void run(List<Ping> pings) {
        modules.forEach(SimplePingModule::reset);
        for (Ping ping : pings) {
            modules.forEach(module -> module.processPing(ping));
        }
        modules.forEach(SimplePingModule::endOfInput);
        getModules(ViewModule.class).forEach(ViewModule::refreshView);
    }
}
