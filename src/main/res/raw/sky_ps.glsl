precision mediump float;

uniform samplerCube texture1;

varying vec3 vDirection;

void main() {
    gl_FragColor = textureCube(texture1, vDirection);
}
