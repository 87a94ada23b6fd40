// Stand-in for the processing engine's module registration: collects the module classes a plug-in offers.
package no.torteno.korona.computation;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import no.torteno.tools.param.ParameterName;

import org.jetbrains.annotations.Nullable;

/**
 * Modules are registered at the top level or in a named group, in the order they are added.
 */
public class ModuleInfoCollector {

    /** One registered module class; group is null at the top level. */
    public record ModuleInfo(@Nullable String group, Class<? extends SimplePingModule> type, ParameterName name,
                             Set<ModuleCategory> categories, String description) {
    }

    /** Adds modules to one group of the collector; add returns the group so calls can be chained. */
    public class Group {
        @Nullable private final String name;

        private Group(@Nullable String name) {
            this.name = name;
        }

        public Group add(Class<? extends SimplePingModule> type, ParameterName moduleName, String description) {
            return add(type, moduleName, Set.of(), description);
        }

        /** Adds a module shown in the given categories of the engine's module list. */
        public Group add(Class<? extends SimplePingModule> type, ParameterName moduleName,
                         Set<ModuleCategory> categories, String description) {
            infos.add(new ModuleInfo(name, type, moduleName, categories, description));
            return this;
        }
    }

    private final List<ModuleInfo> infos = new ArrayList<>();

    public Group top() {
        return new Group(null);
    }

    public Group group(String name) {
        return new Group(name);
    }

    public List<ModuleInfo> getModuleInfos() {
        return List.copyOf(infos);
    }
}
