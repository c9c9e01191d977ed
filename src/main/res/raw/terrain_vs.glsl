uniform mat4 uVPMatrix;
uniform vec3 lightDirection;

attribute vec4 aPosition;
attribute vec3 aNormal;
attribute vec2 aTextureCoord;
attribute vec2 aWeight;

varying vec2 vTexCoord;
varying vec2 vWeight;
varying float vLight;

void main() {
    vLight = 0.4 + 0.6 * max(dot(normalize(aNormal), lightDirection), 0.0);
    vTexCoord = aTextureCoord;
    vWeight = aWeight;
    gl_Position = uVPMatrix * aPosition;
}
