// Stand-in for the processing engine's processing chain: the modules that module configurations set up, in order.
package no.torteno.korona.computation;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.Korona;

import org.dom4j.Element;

/**
 * A configuration element ({@code <module class="..." name="..."/>}) adds a module named by its name attribute, else by
 * its class's simple name, else by the element's name.
 */
public class ProcessingChain {
    private final Korona engine;
    private final Path configuration;
    private final List<ProcessingModule> modules = new ArrayList<>();

    public ProcessingChain(Korona engine, Path configuration) {
        this.engine = engine;
        this.configuration = configuration;
    }

    public void add(Element module) {
        String name = module.attributeValue("name");
        String type = module.attributeValue("class");
        if (name == null) {
            name = type != null ? type.substring(type.lastIndexOf('.') + 1) : module.getName();
        }
        modules.add(new ProcessingModule(name));
    }

    public List<ProcessingModule> getModules() {
        return List.copyOf(modules);
    }
}
