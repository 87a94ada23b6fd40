/*
 * ZoneTool variant that, not being a ZoneOutlineTool, gets the getVerticalGrow registry and the
 * dashed stroke.
 */
package no.torteno.b.c.d.layer;

import no.torteno.lsss.gui.ViewContext;
import no.torteno.lsss.gui.map.MapView;

public class ZoneDashedTool extends ZoneTool {
    public ZoneDashedTool(ViewContext parent, MapView view) {
        super(parent, view);
    }
}
