// Stand-in for the processing engine's composite computation: a chain of modules that runs as one module.
package no.torteno.korona.computation;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.data.ping.Ping;
import no.torteno.tools.param.BooleanParameter;
import no.torteno.tools.param.ParameterName;

import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * The chain is set up at the start ({@link #setup}), typically loaded from XML: a root element whose {@code module}
 * children name the module classes in order ({@code <module class="..."/>}). The chain then runs over all pings of the
 * run, and the composite hands on what its last module handed on. An inactive composite hands the pings on as they
 * are.
 */
public abstract class CompositeComputation extends SimplePingModule {
    public final BooleanParameter active = new BooleanParameter(new ParameterName("Active"), true, "Whether the chain runs");

    /** The modules in the order they run. */
    public class Chain {
        private final List<SimplePingModule> modules = new ArrayList<>();

        public void replace(int index, SimplePingModule module) {
            modules.set(index, module);
        }
    }

    private final Chain chain = new Chain();

    /** Builds the chain; called at the start of each run. */
    protected abstract void setup();

    /** Replaces the chain by the modules the XML names. */
    protected void load(URL resource) {
        chain.modules.clear();
        try (InputStream in = resource.openStream()) {
            for (Element module : new SAXReader().read(in).getRootElement().elements("module")) {
                String type = module.attributeValue("class");
                chain.modules.add((SimplePingModule) Class.forName(type).getDeclaredConstructor().newInstance());
            }
        } catch (IOException | DocumentException | ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot load module chain " + resource, e);
        }
    }

    public Chain getChain() {
        return chain;
    }

    public List<SimplePingModule> getComputations() {
        return chain.modules;
    }

    /** The index of the first module of the type, -1 when there is none. */
    protected int indexOf(Class<? extends SimplePingModule> type) {
        for (int i = 0; i < chain.modules.size(); i++) {
            if (type.isInstance(chain.modules.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /** The first module of the type, or null. */
    protected <T extends SimplePingModule> T find(Class<T> type) {
        int index = indexOf(type);
        return index < 0 ? null : type.cast(chain.modules.get(index));
    }

    @Override
    protected void start() {
        setup();
    }

    @Override
    protected void processNext() {
        List<Ping> pings = new ArrayList<>();
        for (Ping ping = nextPing(); ping != null; ping = nextPing()) {
            pings.add(ping);
        }
        if (active.isTrue()) {
            for (SimplePingModule module : chain.modules) {
                module.setModuleContainer(getModuleContainer());
                pings = module.run(pings);
            }
        }
        pings.forEach(this::emitPing);
    }
}
