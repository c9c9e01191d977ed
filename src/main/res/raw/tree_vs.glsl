uniform mat4 M;
uniform mat4 V;
uniform mat4 P;
uniform vec3 lightDirection;

attribute vec4 aPosition;
attribute vec3 aNormal;
attribute vec2 aTextCoord;

varying vec2 vTexCoord;
varying float vLight;

void main() {
    vec3 normal = normalize((M * vec4(aNormal, 0.0)).xyz);
    vLight = 0.5 + 0.5 * max(dot(normal, lightDirection), 0.0);
    vTexCoord = aTextCoord;
    gl_Position = P * V * M * aPosition;
}
