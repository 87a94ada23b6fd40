#version 120
// Colours a point of the ping's cube by the sample of the beam through it: its range picks the sample (four
// samples a texel along x), its angle across the fan and along the sectors pick the beam. Values are placed in the
// colour range (0..1); those at or below the threshold are left out, masked samples are drawn opaque.
uniform sampler3D data;
uniform sampler1D colormap;
uniform sampler3D mask;
uniform int samples;
uniform int paddedSamples;
uniform float maxRange;
uniform float threshold;
uniform float lowerEdge;
uniform float upperEdge;
uniform float lowerSectorEdge;
uniform float upperSectorEdge;
varying vec3 position;

float component(vec4 texel, float index) {
    int c = int(mod(index, 4.0));
    return c == 0 ? texel.r : c == 1 ? texel.g : c == 2 ? texel.b : texel.a;
}

void main() {
    vec3 p = position * maxRange;
    float range = length(p);
    float across = atan(p.x, -p.z);
    float along = atan(p.y, length(p.xz));
    float u = (across - lowerEdge) / (upperEdge - lowerEdge);
    float v = (along - lowerSectorEdge) / (upperSectorEdge - lowerSectorEdge);
    float s = floor(range / maxRange * float(samples));
    if (u < 0.0 || u > 1.0 || v < 0.0 || v > 1.0 || s >= float(samples)) {
        discard;
    }
    vec3 at = vec3((floor(s / 4.0) + 0.5) / float(paddedSamples), u, v);
    float value = component(texture3D(data, at), s);
    if (value <= threshold) {
        discard;
    }
    float alpha = component(texture3D(mask, at), s) > 0.0 ? 1.0 : 0.2;
    gl_FragColor = vec4(texture1D(colormap, value).rgb, alpha);
}
