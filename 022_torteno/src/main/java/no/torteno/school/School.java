package no.torteno.school;

import no.torteno.korona.attribute.Attributed;
import no.torteno.korona.attribute.Attributes;
import no.torteno.aspect.AllPingsAspect;
import no.torteno.aspect.Aspects;
import no.torteno.aspect.PerPingList;
import no.torteno.profos.model.BeamType;
import no.torteno.profos.model.DataEntry;
import no.torteno.school.detection.MaskMap;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jspecify.annotations.Nullable;

/**
 * A school with its ping mask, aspects and attributes.
 */
public final class School implements Attributed {

    private static final String SCHOOL_ELEMENT = "school";

    private final SchoolRegistry registry;

    /**
     * Unique identifier.
     */
    private final int id;

    /**
     * Determines which pings are included in the school.
     */
    private MaskMap mask;

    private Aspects aspects;

    private final Attributes attributes;

    /**
     * Constructor for a new school.
     *
     * @param registry the parent school registry
     * @param id a unique identifier for the school
     * @param mask the included pings and their positions
     */
    School(
            SchoolRegistry registry, int id, MaskMap mask) {
        this.registry = registry;
        this.id = id;
        this.mask = mask;
        // A new school starts with the default aspects for its type. Computed aspects are
        // installed later.
        this.aspects = Aspects.ASPECTS_BY_TYPE.get(
                getType());
        this.attributes = new Attributes(
                1);
    }

    public SchoolRegistry getRegistry() {
        return registry;
    }

    public BeamType getType() {
        return registry.getBeamType();
    }

    @Override
    public String toString() {
        // Gives "<type>, 12, 5 pings" for id 12 with five masked pings.
        return getType() + ", " + id + ", " + mask.getMasks().size()
                + " pings";
    }

    /**
     * Returns the unique identifier of the school.
     *
     * @return the identifier
     */
    public int getId() {
        return id;
    }

    public MaskMap getMask() {
        return mask;
    }

    /**
     * Replacing the mask resets aspects to the defaults, so they must be computed again.
     */
    public void setMask(MaskMap mask) {
        this.mask = mask;
        this.aspects = Aspects.ASPECTS_BY_TYPE.get(
                getType());
    }

    @Override
    public Attributes getAttributes() {
        return attributes;
    }

    public Aspects getAspects() {
        return aspects;
    }

    /**
     * Only all-pings aspects are looked up here. Per-ping entries come from getAspectEntry, which
     * gives null when the key has no entry.
     */
    public <T extends AllPingsAspect> T getAspect(Class<T> clazz) {
        return aspects.getAllPings().findAspect(clazz);
    }

    public @Nullable PerPingList getAspectEntry(final DataEntry key) {
        return aspects.getPerPing().get(key);
    }

    /**
     * Package-private, so computed aspects are installed from within this package.
     */
    void setAspects(
            Aspects aspects) {
        this.aspects = aspects;
    }

    /**
     * Writes the school in XML format.
     *
     * @return the XML element
     */
    public Element toXml() {
        Element element = DocumentHelper.createElement(SCHOOL_ELEMENT);
        // Writes attributes, then mask, then aspects. fromXml finds the children by element name.
        attributes.write(element);
        element.add(mask.toXml());
        element.add(aspects.toElement());
        return element;
    }

    /**
     * Reads school from XML.
     *
     * @param element element containing attributes and child nodes
     */
    public void fromXml(
            Element element
    ) {
        attributes.read(element);
        Element maskElement = element.element(
                "mask");
        // The mask is read against the current schedule. A missing mask element clears existing
        // pings instead of keeping them.
        if (maskElement != null) {
            mask.fromXml(
                    maskElement, registry.getCurrentSchedule().getDataSet());
        } else {
            mask.getMasks().clear();
        }

        Element aspectsElement = element.element("aspects");
        if (aspectsElement != null) {
            // Without an aspects element, the school falls back to the default aspects for its
            // type.
            aspects = new Aspects(
                    registry.getAspectDefinition(), registry.getCurrentSchedule(), aspectsElement);
        } else {
            aspects = Aspects.ASPECTS_BY_TYPE.get(
                    getType());
        }
    }

}
