#version 150 compatibility
// PROMBE 3D view: one corner of a block between two neighbouring ping slices. The vertex is the front slice's
// texture coordinate (slice position, u, v); texture units 0 and 2 carry the front and back slices' corner
// positions and unit 1 the back slice's texture coordinate. Positions go on in eye space.
out vec3 frontTex;
out vec3 backTex;
out vec3 frontPos;
out vec3 backPos;

void main() {
    frontTex = gl_Vertex.xyz;
    backTex = gl_MultiTexCoord1.xyz;
    frontPos = (gl_ModelViewMatrix * vec4(gl_MultiTexCoord0.xyz, 1.0)).xyz;
    backPos = (gl_ModelViewMatrix * vec4(gl_MultiTexCoord2.xyz, 1.0)).xyz;
    gl_Position = vec4(frontPos, 1.0);
}
