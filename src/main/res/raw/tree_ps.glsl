precision mediump float;

uniform sampler2D texture1;

varying vec2 vTexCoord;
varying float vLight;

void main() {
    vec4 color = texture2D(texture1, vTexCoord);
    if (color.a < 0.1)
        discard;
    gl_FragColor = vec4(color.rgb * vLight, color.a);
}
