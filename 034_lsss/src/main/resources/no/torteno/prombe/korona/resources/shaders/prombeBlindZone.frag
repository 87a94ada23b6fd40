// PROMBE 2D ping view: the blind zone, the part of the fan from the transducer out to maxR, greyed.
uniform float minR;
uniform float maxR;
uniform float minTheta;
uniform float maxTheta;

varying vec2 pos;

void main() {
    float r = length(pos);
    float theta = atan(pos.y, pos.x);
    if (r < minR || r > maxR || theta < minTheta || theta > maxTheta) {
        discard;
    }
    gl_FragColor = vec4(0.5, 0.5, 0.5, 0.5);
}
