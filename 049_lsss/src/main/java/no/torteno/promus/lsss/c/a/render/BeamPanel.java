/*
 * Shows the masked beam cells of one ping as line meshes. rebuild clears the group, then for each
 * item with a mask it calls BeamCalculator.collectBeams with a new CancelToken. It wraps each mesh
 * in a TrackRenderer tinted with the current colour.
 */
package no.torteno.promus.lsss.c.a.render;

import java.util.List;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.util.value.ListValue;
import no.torteno.promus.ping.PingMaskSet;
import no.torteno.promus.lsss.c.a.a.render.SurfaceMesh;
import no.torteno.promus.lsss.c.a.a.render.TrackRenderer;
import no.torteno.tools.render.scene.GroupNode;
import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.concurrent.CancelToken;

public class BeamPanel extends DetailPanel {

    protected final GroupNode view = new GroupNode();
    /**
     * The default tint is (0.9, 0.8, 0); a new colour takes effect only on the next rebuild.
     */
    private Vector3 color = new Vector3(0.9f, 0.8f, 0);

    public BeamPanel(ComponentNode model) {
        super(model);
    }

    public void setColor(Vector3 color) {
        this.color = color;
    }

    public void rebuild(ListValue<PingMaskItem> block, Ping frame, int step) {
        // Clearing first means every call replaces rather than adds to the shown meshes.
        view.clear();
        for (PingMaskItem item : (List<PingMaskItem>) (List) block.getItems()) {
            PingMaskSet mask = item.getMask();
            // Items without a mask get no renderer.
            if (mask
                    == null) {
                continue;
            }

            SurfaceMesh beams = BeamCalculator.collectBeams(mask, frame, step, new CancelToken());
            TrackRenderer renderer = new TrackRenderer(beams);
            renderer.setLineColor(color.getX(), color.getY(), color.getZ());
            view.add(renderer);
        }
    }

}
