precision mediump float;

uniform sampler2D texture1;
uniform vec3 lightDirection;

varying vec2 vTexCoord;

void main() {
    vec4 water = texture2D(texture1, vTexCoord);
    float light = 0.6 + 0.4 * lightDirection.y;
    gl_FragColor = vec4(water.rgb * light, 0.6);
}
