package no.torteno.prombe.lsss.engine.schools;

import no.torteno.korona.attribute.Attributes;
import no.torteno.korona.attribute.Attributed;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.prombe.lsss.engine.SchoolIdCounter;
import no.torteno.prombe.lsss.engine.grow.GrowParameters;
import no.torteno.prombe.lsss.engine.parameter.ParameterResult;
import no.torteno.prombe.lsss.engine.parameter.ParameterSerializer;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * A grouping of one or more {@link no.torteno.prombe.lsss.engine.grow.PingPoint}s grown together
 * within the preset rules ({@link #getParameters()}).
 */
public final class School implements Attributed {

    private final long id;
    private final long ntDate;
    private final SchoolMask mask;
    private final GrowParameters parameters;
    private final Attributes attributes;
    private ParameterResult parameterResult;
    /**
     * Time span covered by the mask, cached by {@link #refresh(DataFileSet)}.
     */
    private PingRange period;

    public School(long id, long ntDate, SchoolMask mask, GrowParameters parameters, DataFileSet data) {
        this.id = id;
        this.ntDate = ntDate;
        this.mask = mask;
        // Stores a new GrowParameters built from the argument, not the caller's instance.
        this.parameters = new GrowParameters(parameters);
        this.attributes = new Attributes(1);
        this.parameterResult = new ParameterResult();
        // The period is computed once here from the initial mask. After any later mask change,
        // call refresh again, or getPeriod returns a stale span.
        this.refresh(data);
    }

    /**
     * Reads a school from its XML element.
     *
     * @param elm The {@code school} element.
     * @param data Data set that the mask is resolved against.
     * @param serializer Reads the stored parameter results.
     * @param ids Source of ids for elements without an {@code id} attribute.
     * @return The school read.
     */
    static School read(Element elm, DataFileSet data, ParameterSerializer serializer, SchoolIdCounter ids) {
        String idStr = elm.attributeValue("id");
        // The id attribute is optional, and a missing one draws the next id from the counter. A
        // present but non-numeric id throws NumberFormatException, as does a missing ntDate, since
        // parseLong receives null.
        long id = (idStr != null) ? Long.parseLong(idStr) : ids.nextId();
        long ntDate = Long.parseLong(elm.attributeValue("ntDate"));
        SchoolMask mask = new SchoolMask(elm.element("mask"), data);
        GrowParameters parameters = new GrowParameters(elm.element("GrowParameters"));
        School cluster = new School(id, ntDate, mask, parameters, data);
        // Attributes and results are read after construction, so they replace the defaults the
        // constructor created.
        cluster.attributes.read(elm);
        cluster.parameterResult = serializer.fromXml(elm.element("parameters"));
        return cluster;
    }

    Element toElement(ParameterSerializer serializer) {
        Element element = DocumentHelper.createElement("school")
                .addAttribute("id", Long.toString(this.id))
                .addAttribute("ntDate", Long.toString(this.ntDate));
        attributes.write(element);
        element.add(serializer.toXml(this.parameterResult));
        element.add(this.mask.toElement());
        element.add(this.parameters.toElement());
        return element;
    }

    public long getId() {
        return id;
    }

    public long getNtDate() {
        return ntDate;
    }

    public SchoolMask getMask() {
        return mask;
    }

    public GrowParameters getParameters() {
        return parameters;
    }

    /**
     * @return Time span covered by the mask, as cached by the last refresh.
     */
    public PingRange getPeriod() {
        return period;
    }

    void refresh(DataFileSet grid) {
        if (mask.getEntries().isEmpty()) {
            this.period = PingRange.EMPTY;
            return;
        }
        // Ends at the ping after the mask's last one (the set's end after its last ping): the end is exclusive.
        PingIndex after = grid.next(mask.getEntries().lastKey());
        this.period = PingRange.ofUnsorted(mask.getEntries().firstKey(),
                after != null ? after : grid.getTotalRange().upper);
    }

    public Attributes getAttributes() {
        return attributes;
    }

    public Attributes getPrimaryAttribute() {
        return attributes;
    }

    public ParameterResult getParameterResult() {
        return parameterResult;
    }

    /**
     * mergeSchools replaces the parameter result with a fresh ParameterResult, and the collection
     * schedules a school only while its parameter result is not complete.
     */
    public void setParameterResult(ParameterResult parameterResult) {
        this.parameterResult = parameterResult;
    }
}
