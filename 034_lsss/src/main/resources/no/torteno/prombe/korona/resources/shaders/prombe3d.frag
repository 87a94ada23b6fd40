#version 150 compatibility
// PROMBE 3D view: a cut through the pings' volume. tex is (slice position, u, v): u runs across a slice's fan
// (maxXDim metres) and v from its far end (maxYDim below the transducer) up to the transducer. The volume holds
// per slice a row per beam, four consecutive samples in the RGBA channels of each texel; the beams split
// minTheta..maxTheta evenly and the samples 0..maxRange. Masked samples and values at or below the colormap's
// lower cutoff are left out; the rest are coloured (with their opacity) through the colormap, the opacity corrected
// for the distance between the cuts (planeDistance; as given at 0.1).
in vec3 tex;

uniform sampler3D texture3d;
uniform sampler1D colormap;
uniform sampler3D mask;
uniform int numSamples;
uniform int numAngles;
uniform float maxRange;
uniform float maxXDim;
uniform float maxYDim;
uniform float minTheta;
uniform float maxTheta;
uniform float colormapLowerCutoff;
uniform float planeDistance;

out vec4 color;

float component(vec4 texel, float index) {
    float channel = mod(index, 4.0);
    return channel < 0.5 ? texel.r : channel < 1.5 ? texel.g : channel < 2.5 ? texel.b : texel.a;
}

void main() {
    float x = (tex.y - 0.5) * maxXDim;
    float y = (tex.z - 1.0) * maxYDim;
    float r = length(vec2(x, y));
    float theta = atan(y, x);
    float beams = float(numAngles - 1);
    float samples = float(numSamples);
    if (beams < 1.0 || samples < 1.0 || r >= maxRange || theta < minTheta || theta > maxTheta) {
        discard;
    }
    float beam = min(floor((theta - minTheta) / (maxTheta - minTheta) * beams), beams - 1.0);
    float index = min(floor(r / maxRange * samples), samples - 1.0);
    vec3 at = vec3((floor(index / 4.0) + 0.5) / ceil(samples / 4.0), (beam + 0.5) / beams, tex.x);
    float value = component(texture(texture3d, at), index);
    if (component(texture(mask, at), index) > 0.0 || value <= colormapLowerCutoff) {
        discard;
    }
    color = texture(colormap, value);
    color.a = 1.0 - pow(1.0 - color.a, planeDistance / 0.1);
}
