#version 120
// PROMUS school grid: a corner of one slice through the grid's box; its texture coordinate is its position from the
// box's first corner (the offsets) scaled to the unit cube.
uniform float xscale;
uniform float xoffset;
uniform float yscale;
uniform float yoffset;
uniform float zscale;
uniform float zoffset;
varying vec3 texCoord;

void main() {
    texCoord = vec3((gl_Vertex.x + xoffset) * xscale, (gl_Vertex.y + yoffset) * yscale,
            (gl_Vertex.z + zoffset) * zscale);
    gl_Position = gl_ModelViewProjectionMatrix * gl_Vertex;
}
