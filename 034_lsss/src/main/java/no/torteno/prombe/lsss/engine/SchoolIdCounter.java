/*
 * Issues increasing school ids from a long parameter that starts at zero, so the first id is 1. It
 * stores and restores that value as XML inside a prombeWorkData element, so numbering continues
 * across sessions.
 */
package no.torteno.prombe.lsss.engine;

import java.util.List;

import no.torteno.tools.param.LongParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.ParameterSet;
import no.torteno.tools.param.Unit;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public final class SchoolIdCounter
{
    private final LongParameter idCounter;

    SchoolIdCounter()
    {
        idCounter = new LongParameter(new ParameterName("PrombeSchoolIdCounter"),
                0L, Unit.NONE, "");
    }

    public long nextId()
    {
        // Locking makes the read, increment and read happen as one step, so parallel callers never
        // receive the same id.
        synchronized (idCounter) {
            idCounter.setValue(idCounter.getValue() + 1);
            return idCounter.getValue();
        }
    }

    Element toElement()
    {
        Element root = DocumentHelper.createElement("prombeWorkData");
        root.add(newCounterSet().toElement());
        return root;
    }

    void loadElement(Element e)
    {
        // Without a parameters child the counter keeps its current value.
        Element paramsE = e.element("parameters");
        if (paramsE != null)
            newCounterSet().fromElement(paramsE);
    }

    private ParameterSet newCounterSet()
    {
        return new ParameterSet(List.of(idCounter));
    }
}
