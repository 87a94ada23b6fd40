package no.torteno.promus.lsss.holes;

import no.torteno.korona.util.value.Value;
import no.torteno.korona.util.value.ListValue;
import no.torteno.promus.lsss.c.a.render.PingMaskItem;
import no.torteno.tools.param.ParameterName;

/**
 * List of hole masks.
 */
class HoleMaskList extends ListValue<PingMaskItem> {

    HoleMaskList(HoleDetector owner, ParameterName name,
                 String nodeTag, String descr) {
        super(name, nodeTag, descr);
    }

    protected PingMaskItem createMask(ParameterName name, String nodeTag,
                                      String descr) {
        return new PingMaskItem(name, nodeTag);
    }

    /**
     * The masks are rebuilt by HoleDetector.render on each notified render, so the list reports
     * itself as non-persistent.
     */
    @Override
    public boolean isPersistent() {
        return false;
    }

    /**
     * Delegates to createMask, so every base mask is a PingMaskItem and descr is not used.
     */
    protected Value createBaseMask(ParameterName name, String nodeTag,
                                      String descr) {
        return createMask(name, nodeTag, descr);
    }
}
