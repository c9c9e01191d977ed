uniform mat4 uModelMatrix;
uniform mat4 uVPMatrix;

attribute vec3 aPosition;
attribute vec2 aTextCoord;

varying vec2 vTexCoord;

void main() {
    vTexCoord = aTextCoord;
    gl_Position = uVPMatrix * uModelMatrix * vec4(aPosition, 1.0);
}
