// PROMBE 2D ping view: the quad's position in ping metres (transducer at the origin, y up), for the fragment
// shaders of the ping, school mask, outline, blind zone and grid.
uniform float xscale;
uniform float xoffset;
uniform float yscale;
uniform float yoffset;

varying vec2 pos;

void main() {
    pos = vec2((gl_Vertex.x + xoffset) * xscale, (gl_Vertex.y + yoffset) * yscale);
    gl_Position = gl_ModelViewProjectionMatrix * gl_Vertex;
}
