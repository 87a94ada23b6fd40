// PROMBE 2D ping view: the fan's outline, its two side edges and its far arc. delta is 75 pixels in the quad's units.
uniform float minR;
uniform float maxR;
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
    float arc = abs(r - maxR);
    float side = min(abs(theta - minTheta), abs(theta - maxTheta)) * r;
    bool inFan = r >= minR && r <= maxR + width && theta >= minTheta - width / max(r, width)
            && theta <= maxTheta + width / max(r, width);
    if (!inFan || min(arc, side) > width) {
        discard;
    }
    gl_FragColor = vec4(0.0, 0.0, 0.0, 1.0);
}
