/*
 * Keeps a school's parameters behind a soft reference registered with a shared queue, together
 * with a separate strong copy. Both constructors go through XML, and the default one builds empty
 * parameters, serialises them and parses them back. replace stores the given object softly and a
 * rebuilt copy strongly, so the strong copy shares no builder state with it.
 */
package no.torteno.promus.lsss.school;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;

import no.torteno.promus.lsss.grow.GrowParameters;
import no.torteno.promus.lsss.aspects.SchoolAspects;

import org.dom4j.Element;

public class SchoolParametersCache {

    public static final ReferenceQueue<SchoolParameters> referenceQueue = new ReferenceQueue<>();
    private Reference<SchoolParameters> softRef;
    private SchoolParameters school;

    SchoolParametersCache(Element schoolEl, SchoolAspects aspects, GrowParameters g) {
        school = new SchoolParameters(schoolEl, aspects, g);
        softRef = new SoftReference<>(school, referenceQueue);
    }

    SchoolParametersCache(SchoolAspects aspects, GrowParameters g) {
        this(new SchoolParameters(aspects, g.extendedParameterSet.isSet()).toElement(), aspects, g);
    }

    Reference<SchoolParameters> getReference() {
        return softRef;
    }

    void clearReference() {
        // The new reference has no queue, so it is never enqueued.
        softRef = new SoftReference<>(null);
    }

    // Falls back to the strongly held copy once the soft reference has been cleared.
    SchoolParameters getSchool() {
        SchoolParameters ret = softRef.get();
        return (ret == null) ? school : ret;
    }

    void replace(SchoolParameters v, SchoolAspects aspects, GrowParameters g) {
        softRef = new SoftReference<>(v, referenceQueue);
        school = new SchoolParameters(v.toElement(), aspects, g);
    }

    /**
     * Serialises the strong copy, not whatever the soft reference holds.
     */
    Element toElement() {
        return school.toElement();
    }

}
