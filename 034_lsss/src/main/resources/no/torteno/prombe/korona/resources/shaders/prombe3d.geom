#version 150 compatibility
// PROMBE 3D view: the block between two slices cut at the eye depth fClippingDepth. The triangle holds three
// corners of the slices' billboards (the fourth is opposite the second); where the depth lies between the two
// slices, the cut is the billboard moved that far from the front slice to the back one.
layout(triangles) in;
layout(triangle_strip, max_vertices = 12) out;

in vec3 frontTex[];
in vec3 backTex[];
in vec3 frontPos[];
in vec3 backPos[];

uniform float fClippingDepth;

out vec3 tex;

void corner(vec3 pos, vec3 t) {
    tex = t;
    gl_Position = gl_ProjectionMatrix * vec4(pos, 1.0);
    EmitVertex();
}

void main() {
    vec3 f3 = frontPos[0] + frontPos[2] - frontPos[1];
    vec3 b3 = backPos[0] + backPos[2] - backPos[1];
    float zf = (frontPos[0].z + frontPos[2].z) * 0.5;
    float zb = (backPos[0].z + backPos[2].z) * 0.5;
    if (abs(zb - zf) < 1e-6) {
        return;
    }
    float t = (fClippingDepth - zf) / (zb - zf);
    if (t < 0.0 || t > 1.0) {
        return;
    }
    vec3 ft3 = frontTex[0] + frontTex[2] - frontTex[1];
    vec3 bt3 = backTex[0] + backTex[2] - backTex[1];
    corner(mix(frontPos[0], backPos[0], t), mix(frontTex[0], backTex[0], t));
    corner(mix(frontPos[1], backPos[1], t), mix(frontTex[1], backTex[1], t));
    corner(mix(f3, b3, t), mix(ft3, bt3, t));
    corner(mix(frontPos[2], backPos[2], t), mix(frontTex[2], backTex[2], t));
    EndPrimitive();
}
