/*
 * Shaded box used as the lower box of RayProbeView, tinted by radius and cut into a grid pattern.
 */
package no.torteno.promus.lsss.view;

import no.torteno.promus.lsss.pick.ShadedBox;
import no.torteno.tools.graphics.scene.SceneFrame;
import no.torteno.tools.math.vector.Position;

class LowerPatternShader extends ShadedBox {

    final RayProbeView owner;

    LowerPatternShader(RayProbeView owner, SceneFrame in, boolean small, Position color) {
        super(in, small, color);
        this.owner = owner;
    }

    @Override
    protected void appendClipping(StringBuilder shader) {
        // A fragment is discarded when its x and y, taken modulo 20, both exceed 4. For example, x
        // 25 and y 30 give 5 and 10, so the fragment is dropped; x 22 gives 2, so it stays.
        shader.append(
                "   bvec3 gt = greaterThan(mod(xyz, vec3(20.0, 20.0, 20.0)), vec3(4.0, 4.0, 4.0));\n"
                + "   bool pattern = gt.x && gt.y;\n"
                + "   if (pattern) discard;\n");

    }

    @Override
    protected String colorString() {
        return "0.8 * rad/(2.0*maxR), 0.8 * rad/(2.0*maxR), 1.0";
    }

}
