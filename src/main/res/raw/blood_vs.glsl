uniform mat4 PV;
uniform mat4 uInvViewMatrix;

attribute vec3 aPosition;
attribute vec3 aOffset;
attribute vec2 aTexCoord;
attribute vec4 aColor;

varying vec2 vTexCoord;
varying vec4 vColor;

void main() {
    // the offset is turned to face the camera
    vec3 world = aPosition + (uInvViewMatrix * vec4(aOffset, 0.0)).xyz;
    vTexCoord = aTexCoord;
    vColor = aColor;
    gl_Position = PV * vec4(world, 1.0);
}
