// Darkens every other output line.
#if defined(FRAGMENT)
uniform sampler2D Texture;
uniform vec2 OutputSize;
varying vec2 TEX0;
void main() {
    vec3 c = texture2D(Texture, TEX0).rgb;
    gl_FragColor = vec4(c * (mod(floor(TEX0.y * OutputSize.y), 2.0) < 1.0 ? 1.0 : 0.7), 1.0);
}
#endif
