// Bilinear filtering on integer-scaled pixels.
#if defined(FRAGMENT)
uniform sampler2D Texture;
varying vec2 TEX0;
void main() {
    gl_FragColor = texture2D(Texture, TEX0);
}
#endif
