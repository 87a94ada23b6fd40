/*
 * Draws, for the current ping, the masks a grow set aside per rule, each in that rule's colour.
 * GrowRunner replaces the whole map through setMasks, which invalidates the layer so draw runs
 * again. The ping listener empties the map when no ping is shown.
 */
package no.torteno.echo.view.export;

import com.jogamp.opengl.GL2;

import java.util.Map;
import java.util.stream.Stream;

import no.torteno.profos.model.Ping;
import no.torteno.b.b.b.mask.MaskSet;
import no.torteno.omni.node.OverlayLayer;
import no.torteno.school.detection.MaskMap;
import no.torteno.selection.grow.ops.PaletteStyle;
import no.torteno.tools.graphics.GlUtil;
import no.torteno.tools.param.ParameterName;

/**
 * Draws, for the current ping, the masks collected per grow rule, each in the
 * colour of its rule. The masks are dropped when there is no current ping.
 */
public final class HighlightLayer2 extends OverlayLayer {

    private Map<PaletteStyle, MaskMap> masksByStyle = Map.of();
    public HighlightLayer2(ViewContext context, ParameterName owner) {
        super(context.getCamera(), owner);
        // An empty ping value means there is no current ping, so masks left over from another
        // frame are dropped.
        getView().pingObservable().addListener(fill -> {
            if (fill.isEmpty()) {
                masksByStyle = Map.of();
            }
        });
    }

    public Map<PaletteStyle, MaskMap> getMasks() {
        return masksByStyle;
    }

    public void setMasks(Map<PaletteStyle, MaskMap> masks) {
        masksByStyle = masks;
        invalidate();
    }

    @Override
    protected void draw(GL2 gl) {
        Ping ping = getPing();
        if (ping == null) {
            return;
        }
        gl.glLineWidth(2f);
        masksByStyle.forEach((style, maskMap) -> {
            // Styles with no mask on this ping's entry draw nothing.
            MaskSet mask = maskMap.getMask(ping.getEntry());
            if (mask == null) {
                return;
            }
            GlUtil.setColor(gl, style.getColor());
            SchoolRenderer.drawSchool(gl, ping, Stream.of(mask));
        });
    }
}
