uniform mat4 M;
uniform mat4 V;
uniform mat4 P;
uniform mat4 iV;
uniform vec3 lightDirection;

attribute vec4 aPosition1;
attribute vec3 aNormal1;
attribute vec2 aTextCoord1;

varying vec2 vTexCoord;
varying float vLight;
varying vec3 vReflect;

void main() {
    vec4 world = M * aPosition1;
    vec3 normal = normalize((M * vec4(aNormal1, 0.0)).xyz);
    vec3 eye = iV[3].xyz;
    vReflect = reflect(normalize(world.xyz - eye), normal);
    vLight = 0.4 + 0.6 * max(dot(normal, lightDirection), 0.0);
    vTexCoord = aTextCoord1;
    gl_Position = P * V * world;
}
