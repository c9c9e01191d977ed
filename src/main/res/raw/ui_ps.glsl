precision mediump float;

uniform sampler2D texture1;
uniform vec4 uColor;
uniform float isText;

varying vec2 vTexCoord;

void main() {
    vec4 texel = texture2D(texture1, vTexCoord);
    // glyphs live in an alpha-only atlas: its alpha is the coverage
    if (isText > 0.5)
        gl_FragColor = vec4(uColor.rgb, uColor.a * texel.a);
    else
        gl_FragColor = texel * uColor;
}
