precision mediump float;

uniform sampler2D texture1;
uniform sampler2D texture2;
uniform sampler2D texture3;

varying vec2 vTexCoord;
varying vec2 vWeight;
varying float vLight;

void main() {
    vec3 ground = mix(texture2D(texture1, vTexCoord).rgb, texture2D(texture2, vTexCoord).rgb, vWeight.x);
    vec3 color = mix(ground, texture2D(texture3, vTexCoord).rgb, vWeight.y);
    gl_FragColor = vec4(color * vLight, 1.0);
}
