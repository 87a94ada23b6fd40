// Colours a 2D data texture through a 1D colormap (ColormapRenderer).
// The data texture holds four consecutive samples of a row in the RGBA channels of each texel,
// along s; actualNy is the number of samples in a row before that packing.
uniform sampler2D data;
uniform sampler1D colormap;
uniform int actualNy;

void main() {
    float ny = float(actualNy);
    float index = min(floor(gl_TexCoord[0].s * ny), ny - 1.0);
    float texels = ceil(ny / 4.0);
    vec4 texel = texture2D(data, vec2((floor(index / 4.0) + 0.5) / texels, gl_TexCoord[0].t));
    float channel = mod(index, 4.0);
    float value = channel < 0.5 ? texel.r : channel < 1.5 ? texel.g : channel < 2.5 ? texel.b : texel.a;
    gl_FragColor = texture1D(colormap, value);
}
