/*
 * Draws each loaded file's recorded position in grey at point size 5, skipping files without
 * metadata. The current origin goes to GlUtil.verticesStream along with the positions.
 */
package no.torteno.omni.node.shape;

import com.jogamp.opengl.GL2;

import java.util.Objects;

import no.torteno.profos.model.DataEntry;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.graphics.GlUtil;
import no.torteno.tools.param.ParameterName;

public final class ShipTrackNode extends ProjectedNode {

    ShipTrackNode(OmniScene host, ParameterName info) {
        super(host, info);
    }

    @Override
    protected void drawAt(GL2 gl, GeoPoint point) {
        gl.glPointSize(5);
        gl.glColor3f(0.5f, 0.5f, 0.5f);

        GlUtil.verticesStream(
                gl,
                this.getPlayback().getSceneData().getFiles().stream()
                        .map(DataEntry::getMetadata).filter(Objects::nonNull)
                        .map(metadata -> metadata.getPosition().toPoint2D()),
                point.toPoint2D());
    }
}
