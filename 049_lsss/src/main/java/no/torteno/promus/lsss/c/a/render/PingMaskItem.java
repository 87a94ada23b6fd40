/*
 * A parameter value holding an optional PingMaskSet. It counts as valid only while a mask is set.
 * Its text form is always empty; the mask persists through toXml and fromXml instead.
 */
package no.torteno.promus.lsss.c.a.render;

import java.util.List;

import no.torteno.korona.util.value.Value;
import no.torteno.promus.ping.PingMaskSet;
import no.torteno.tools.param.ParameterName;

import org.dom4j.Element;
import org.jetbrains.annotations.Nullable;

public final class PingMaskItem extends Value {

    @Nullable
    private PingMaskSet mask;

    public PingMaskItem(ParameterName parent, String id) {
        super(parent, id, "");
    }

    @Nullable
    public PingMaskSet getMask() {
        return mask;
    }

    public void setMask(PingMaskSet mask) {
        this.mask = mask;
    }

    @Override
    public List<String> getLabels() {
        return List.of(getContext().getKey());
    }

    @Override
    public List<String> getValueTexts() {
        return List.of(""); 
    }

    @Override
    public String getFormattedValue() {
        return "";
    }

    @Override
    public boolean isValid() {
        return mask != null;
    }

    /** The mask is kept in a nested element ({@link #toXml}), not as text. */
    @Override
    protected String toText() {
        return "";
    }

    @Override
    protected void fromText(String text) {
    }

    public Element toXml() {
        Element e = createElement();
        if (mask != null) {
            e.add(mask.toElement());
        }
        return e;
    }

    /**
     * Reads the "pingMask" child and its pingNtDate attribute. If the attribute is missing, the
     * current mask is left unchanged. A non-numeric date throws NumberFormatException from
     * Long.parseLong.
     */
    public void fromXml(Element e) {
        if (e.hasContent()) {
            Element n = e.element("pingMask");
            String value = n.attributeValue("pingNtDate");
            if (value
                    != null) {
                long nt = Long.parseLong(value);
                mask
                        = new PingMaskSet(nt, n);
            }
        }
    }

}
