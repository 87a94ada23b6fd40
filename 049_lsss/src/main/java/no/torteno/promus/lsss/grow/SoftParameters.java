package no.torteno.promus.lsss.grow;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;

import no.torteno.promus.lsss.school.GrowParameters;
import no.torteno.promus.lsss.c.a.render.SchoolAspects;

import org.dom4j.Element;

/**
 * Encapsulates a SchoolParameters object inside a soft reference, with a
 * strongly held copy that is returned if the reference has been cleared.
 */
final class SoftParameters {

    /**
     * Shared by all instances. The soft references made with it are put here once the collector
     * clears them.
     */
    static final ReferenceQueue<SchoolParameters> QUEUE
            = new ReferenceQueue<>();

    private Reference<SchoolParameters> ref;
    // Strongly held parameters, returned when the soft reference is empty
    private SchoolParameters current;

    /**
     * Construct from an XML structure and other items.
     *
     * @param root      the document
     * @param aspects   aspect instances (rendering properties)
     * @param growParameters growth parameters
     */
    SoftParameters(Element root, SchoolAspects aspects, GrowParameters growParameters) {
        current = new SchoolParameters(root, aspects, growParameters);
        // While current holds this same object, the soft reference cannot be cleared.
        ref = new SoftReference<>(current, QUEUE);
    }

    /**
     * Construct from empty parameters.
     */
    SoftParameters(SchoolAspects aspects, GrowParameters growParameters) {
        // Empty parameters also go through their XML form, so both constructors load the same way.
        this(new SchoolParameters(aspects, growParameters.extendedParameterSet.getValue()).toXml(),
                aspects, growParameters);
    }

    Reference<SchoolParameters> getReference() {
        return ref;
    }

    /**
     * Clear the soft reference by setting it to a null reference.
     */
    void clearReference() {
        // This reference has no queue, and get returns null, so getParameters falls back to
        // current.
        ref = new SoftReference<SchoolParameters>(null);
    }

    SchoolParameters getParameters() {
        // After replace, this is the replacement while it is still reachable, else the XML copy.
        SchoolParameters result = ref.get();
        if (result == null) {
            result = current;
        }
        return result;
    }

    void replace(SchoolParameters replacement, SchoolAspects aspects, GrowParameters growParameters) {
        // current becomes a separate copy, so replacement may now be collected.
        ref = new SoftReference<>(replacement, QUEUE);
        // copy the parameters through their XML form
        current = new SchoolParameters(replacement.toXml(), aspects, growParameters);
    }

    /**
     * Writes current, so changes made through the referent after replace are not included.
     */
    Element toXml() {
        return current.toXml();
    }

}
