// PROMBE 2D ping view: the blind zone, the part of the fan from the transducer out to maxR, greyed, with a darker edge
// at maxR (delta is 75 pixels in the quad's units).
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
    if (r < minR || r > maxR || theta < minTheta || theta > maxTheta) {
        discard;
    }
    bool edge = abs(r - maxR) < 1.5 * delta / 75.0 * xscale;
    gl_FragColor = edge ? vec4(0.3, 0.3, 0.3, 1.0) : vec4(0.5, 0.5, 0.5, 0.5);
}
