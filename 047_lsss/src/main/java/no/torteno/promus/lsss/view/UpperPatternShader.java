/*
 * Shaded box used as the upper box of RayProbeView. Its shader discards fragments unless x or y
 * lies within 4 units past a multiple of 20, which leaves a grid.
 */
package no.torteno.promus.lsss.view;

import no.torteno.promus.lsss.pick.ShadedBox;
import no.torteno.tools.graphics.scene.SceneFrame;
import no.torteno.tools.math.vector.Position;

class UpperPatternShader extends ShadedBox {

    final RayProbeView owner;

    UpperPatternShader(RayProbeView owner, SceneFrame in, boolean small, Position color) {
        super(in, small, color);
        this.owner = owner;
    }

    @Override
    protected void appendClipping(StringBuilder shader) {
        shader.append(
                        "   bvec3 gt = greaterThan(mod(xyz, vec3(20.0, 20.0, 20.0)), vec3(4.0, 4.0, 4.0)); \n" +
                        "   bool pattern = gt.x && gt.y; \n" +
                        "   if (pattern) discard; \n"
        );
    }

    @Override
    protected String colorString() {
        // Red and green reach 0.4 when rad equals maxR and 0.2 at half of it; blue stays at 1.0.
        return "0.8 * rad/(2.0*maxR), 0.8 * rad/(2.0*maxR), 1.0";
    }

}
