/*
 * Holds one school: its id, a date, the mask of samples it covers, its own copy of the grow
 * parameters, a data store and its computed school parameters. The region is derived from the mask
 * times against the ping sequence and changes only through updateRegion, so code that changes the
 * mask must call it afterwards, as the registry's merge does. fromElement and toElement move a
 * school to and from a dom4j element, with the parameter factory and ping sequence supplying what
 * the XML alone does not carry.
 */
package no.torteno.prombe.lsss.engine.school;

import no.torteno.korona.data.model.TimeSpan;
import no.torteno.korona.data.sequence.PingSequence;
import no.torteno.korona.data.sequence.PingSequenceHolder;
import no.torteno.korona.store.DataRecord;
import no.torteno.korona.store.DataStore;
import no.torteno.korona.store.DataStoreOwner;
import no.torteno.prombe.lsss.engine.IdGenerator;
import no.torteno.prombe.lsss.engine.school.grow.GrowParameters;
import no.torteno.prombe.lsss.engine.school.parameters.SchoolParameters;
import no.torteno.prombe.lsss.engine.school.parameters.SchoolParametersFactory;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Information about individual school
 *
 */
public final class School implements DataStoreOwner {

    private final long schoolId;
    private final long date;
    private final SchoolMask mask;
    private final GrowParameters growParameters;
    private final DataStore dataset;

    private TimeSpan region = TimeSpan.DEFAULT;
    private SchoolParameters schoolParameters = new SchoolParameters();

    public School(long schoolId, long date, SchoolMask mask, GrowParameters growParameters, PingSequenceHolder source) {
        this.schoolId = schoolId;
        this.date = date;
        this.mask = mask;
        // Copied so that later edits to the caller's parameters, such as the engine's shared set
        // passed by GrowRunner, do not change what this school was grown with.
        this.growParameters = new GrowParameters(growParameters);

        this.dataset = new DataStore(1);
        updateRegion(source.getSequence());
    }

    static School fromElement(Element schoolElement, PingSequenceHolder source, SchoolParametersFactory schoolFactory,
            IdGenerator engine) {

        var idStr = schoolElement.attributeValue("id");
        // A missing id attribute draws a fresh id from the generator; ntDate has no such fallback,
        // so Long.parseLong throws NumberFormatException when it is absent.
        long schoolId = idStr != null ? Long.parseLong(idStr) : engine.nextId();
        long date = Long.parseLong(schoolElement.attributeValue("ntDate"));
        var mask = new SchoolMask(schoolElement.element("mask"), source.getSequence());
        var growParams = new GrowParameters(schoolElement.element("parameters"));

        var school = new School(schoolId, date, mask, growParams, source);
        // The data store is filled only after construction, from the same element, and the school
        // parameters replace the default instance last.
        school.dataset.read(schoolElement, source.getSequence());

        school.schoolParameters = schoolFactory.fromElement(schoolElement.element("parameters"));

        return school;
    }

    Element toElement(PingSequenceHolder source, SchoolParametersFactory schoolFactory) {
        var e = DocumentHelper.createElement("school")
            .addAttribute("id", Long.toString(schoolId))
            .addAttribute("ntDate", Long.toString(date));

        dataset.write(e, source.getSequence(), false);
        e.add(schoolFactory.toElement(schoolParameters));
        e.add(mask.toElement());
        e.add(growParameters.toElement());

        return e;
    }

    public long getSchoolId() {
        return schoolId;
    }

    public long getDate() {
        return date;
    }

    public SchoolMask getMask() {
        return mask;
    }

    public GrowParameters getGrowParameters() {
        return growParameters;
    }

    public TimeSpan getRegion() {
        return region;
    }

    /**
     * Recomputes the covered time span from the mask's times; the region field keeps its old value
     * until this runs.
     */
    void updateRegion(PingSequence config) {
        region = TimeSpan.of(mask.getTimes(), config);
    }

    public DataStore getDataset() {
        return dataset;
    }

    public DataRecord getFirstMeasurement() {
        return dataset.get(1);
    }

    public SchoolParameters getSchoolParameters() {
        return schoolParameters;
    }

    public void setSchoolParameters(SchoolParameters schoolParameters) {
        this.schoolParameters = schoolParameters;
    }
}
