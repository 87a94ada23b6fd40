/*
 * Returns −40 inside and −99 outside a repeating pattern of shapes. The plane is tiled into
 * 200-unit cells, and each holds a shape of radius 50 centred 60 units along z. The sum of the
 * rounded cell indexes, taken mod 3, chooses a sphere, a half sphere or a cube. Time is ignored.
 */
package no.torteno.promus.synthetic.logsv;

import no.torteno.tools.ShouldNotHappenException;
import no.torteno.tools.math.MathUtils;

public final class PatternSvFunction implements SvFunction {

    @Override
    public float sampleValue(float x, float y, float z, float seconds) {
        int dim = 200;
        int xIndex = Math.round(x / dim);
        int yIndex = Math.round(y / dim);
        int sum = xIndex + yIndex;
        float r = 50;
        x = x - Math.round(x / dim) * dim;
        y = y - Math.round(y / dim) * dim;
        z = z - (r + 10);
        
        boolean showEcho;
        
        // For example, x = 410, y = 0 gives cell indexes 2 and 0, so the sum is 2 and the shape is
        // a cube; the local x is 10.
        switch (MathUtils.mod(sum, 3)) {
            case 0:
                // Sphere
                showEcho = x * x + y * y + z * z < r * r;
                break;
            case 1:
                // Half sphere (negative y side only)
                showEcho = y < 0 && x * x + y * y + z * z < r * r;
                break;
            case 2:
                // Cube
                showEcho = Math.abs(x) < r && Math.abs(y) < r && Math.abs(z) < r;
                break;
            default:
                throw new ShouldNotHappenException();
        }
        
        return showEcho ? -40 : -99;
    }

}
