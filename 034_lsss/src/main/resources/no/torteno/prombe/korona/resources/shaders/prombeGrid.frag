// PROMBE 2D ping view: the outline of the grid stored to the database, from minRange to maxRange and minTheta to
// maxTheta (nothing while numRanges or numAngles is 0). delta is 75 pixels in the quad's units.
uniform int numRanges;
uniform int numAngles;
uniform float minRange;
uniform float maxRange;
uniform float minTheta;
uniform float maxTheta;
uniform float delta;
uniform float xscale;

varying vec2 pos;

void main() {
    float r = length(pos);
    float theta = atan(pos.y, pos.x);
    // About a pixel and a half, in metres (the quad's units times xscale).
    float width = 1.5 * delta / 75.0 * xscale;
    if (numRanges == 0 || numAngles == 0 || r < minRange - width || r > maxRange + width
            || theta < minTheta - width / max(r, width) || theta > maxTheta + width / max(r, width)) {
        discard;
    }
    float ring = min(abs(r - minRange), abs(r - maxRange));
    float side = min(abs(theta - minTheta), abs(theta - maxTheta)) * r;
    if (min(ring, side) > width) {
        discard;
    }
    gl_FragColor = vec4(0.2, 0.2, 1.0, 0.8);
}
