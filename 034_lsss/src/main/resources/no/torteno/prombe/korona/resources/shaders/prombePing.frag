// PROMBE 2D ping view: a ping's samples (or the school mask) in its fan. Row b of texture2d holds beam b's samples,
// four consecutive samples in the RGBA channels of each texel; the beams split minTheta..maxTheta evenly and the
// samples minR..maxR. The value is coloured through the 1D colormap.
uniform float minR;
uniform float maxR;
uniform float minTheta;
uniform float maxTheta;
uniform int numAngles;
uniform int numSamples;
uniform sampler2D texture2d;
uniform sampler1D colormap;

varying vec2 pos;

void main() {
    float r = length(pos);
    float theta = atan(pos.y, pos.x);
    float beams = float(numAngles - 1);
    float samples = float(numSamples);
    if (beams < 1.0 || samples < 1.0 || r < minR || r >= maxR || theta < minTheta || theta > maxTheta) {
        discard;
    }
    float beam = min(floor((theta - minTheta) / (maxTheta - minTheta) * beams), beams - 1.0);
    float index = min(floor((r - minR) / (maxR - minR) * samples), samples - 1.0);
    float texels = ceil(samples / 4.0);
    vec4 texel = texture2D(texture2d, vec2((floor(index / 4.0) + 0.5) / texels, (beam + 0.5) / beams));
    float channel = mod(index, 4.0);
    float value = channel < 0.5 ? texel.r : channel < 1.5 ? texel.g : channel < 2.5 ? texel.b : texel.a;
    gl_FragColor = texture1D(colormap, value);
}
