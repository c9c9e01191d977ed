precision mediump float;

uniform sampler2D texture1;
uniform samplerCube texture2;

varying vec2 vTexCoord;
varying float vLight;
varying vec3 vReflect;

void main() {
    vec4 color = texture2D(texture1, vTexCoord);
    vec3 sky = textureCube(texture2, vReflect).rgb;
    gl_FragColor = vec4(mix(color.rgb * vLight, sky, 0.1), color.a);
}
