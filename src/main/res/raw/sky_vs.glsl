uniform mat4 uPMatrix;
uniform mat4 uVMatrix;

attribute vec3 aPosition;

varying vec3 vDirection;

void main() {
    vDirection = aPosition;
    // w = 0 drops the view translation, so the sky stays centred on the camera
    vec3 eye = (uVMatrix * vec4(aPosition, 0.0)).xyz;
    gl_Position = uPMatrix * vec4(eye, 1.0);
}
