#version 120
// A slice through the ping's cube: its texture coordinate and its place in the cube (-1..1) go on.
varying vec3 position;

void main() {
    gl_TexCoord[0] = gl_TextureMatrix[0] * gl_MultiTexCoord0;
    position = gl_Vertex.xyz;
    gl_Position = ftransform();
}
