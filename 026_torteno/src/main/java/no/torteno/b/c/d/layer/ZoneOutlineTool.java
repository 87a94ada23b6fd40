/*
 * ZoneTool variant that ZoneTool's constructor detects, giving it the getOmniGrow registry and the
 * bold stroke.
 */
package no.torteno.b.c.d.layer;

import no.torteno.lsss.gui.ViewContext;
import no.torteno.lsss.gui.map.MapView;

public class ZoneOutlineTool extends ZoneTool {
    public ZoneOutlineTool(ViewContext parent, MapView view) {
        super(parent, view);
    }
}
