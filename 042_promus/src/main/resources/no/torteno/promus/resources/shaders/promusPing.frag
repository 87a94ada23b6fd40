#version 120
// Colours a point of the ping's cube by the sample of the beam through it: its range picks the sample (four
// samples a texel along x), its angle across the fan and along the sectors pick the beam. Values are placed in the
// colour range (0..1); those at or below the threshold or the range's start (no data is 0) are left out, masked
// samples are drawn opaque.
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
    // As EchoConfiguration's angles of a beam's point (x, y, z up): across is minus its horizontal angle off +x,
    // along its angle off +z; the first column and row lie at the upper edges.
    float across = atan(-p.y, p.x);
    float along = atan(length(p.xy), p.z);
    float u = (across - upperEdge) / (lowerEdge - upperEdge);
    float v = (along - upperSectorEdge) / (lowerSectorEdge - upperSectorEdge);
    float s = floor(range / maxRange * float(samples));
    if (u < 0.0 || u > 1.0 || v < 0.0 || v > 1.0 || s >= float(samples)) {
        discard;
    }
    // The data and mask volumes hold a beam at (sample, row, column).
    vec3 at = vec3((floor(s / 4.0) + 0.5) / float(paddedSamples), v, u);
    float value = component(texture3D(data, at), s);
    if (value <= max(threshold, 0.0)) {
        discard;
    }
    float alpha = component(texture3D(mask, at), s) > 0.0 ? 1.0 : 0.2;
    gl_FragColor = vec4(texture1D(colormap, value).rgb, alpha);
}
