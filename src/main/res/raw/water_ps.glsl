precision mediump float;

uniform sampler2D texture1;
uniform samplerCube texture2;
uniform vec3 lightDirection;

varying vec2 vTexCoord;
varying vec3 vView;

void main() {
    vec4 water = texture2D(texture1, vTexCoord);
    vec3 sky = textureCube(texture2, reflect(normalize(vView), vec3(0.0, 1.0, 0.0))).rgb;
    float light = 0.6 + 0.4 * lightDirection.y;
    gl_FragColor = vec4(mix(water.rgb * light, sky, 0.4), 0.6);
}
