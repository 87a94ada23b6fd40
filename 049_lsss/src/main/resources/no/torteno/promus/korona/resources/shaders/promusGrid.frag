#version 120
// PROMUS school grid: a grid cell's value (0..1) through the colour table; empty cells are left out.
uniform sampler3D texture3d;
uniform sampler1D colormap;
uniform int nz;
varying vec3 texCoord;

void main() {
    if (any(lessThan(texCoord, vec3(0.0))) || any(greaterThan(texCoord, vec3(1.0)))) {
        discard;
    }
    float value = texture3D(texture3d, texCoord).r;
    if (value <= 0.0) {
        discard;
    }
    gl_FragColor = texture1D(colormap, value);
}
