uniform mat4 V;
uniform mat4 P;
uniform mat4 iV;
uniform float phase1;

attribute vec4 aPosition;

varying vec2 vTexCoord;
varying vec3 vView;

void main() {
    vec4 world = vec4(aPosition.x, 0.0, aPosition.z, 1.0);
    vTexCoord = world.xz * 0.1 + vec2(phase1 * 0.01, phase1 * 0.007);
    vView = world.xyz - iV[3].xyz;
    gl_Position = P * V * world;
}
