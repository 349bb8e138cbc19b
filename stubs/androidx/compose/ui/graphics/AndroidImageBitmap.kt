// Stands in for Android Compose's Bitmap.asImageBitmap: copies the Android bitmap's pixels into a
// Skia bitmap that Compose Desktop can draw.
package androidx.compose.ui.graphics

import android.graphics.Bitmap
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.jetbrains.skia.ColorAlphaType
import org.jetbrains.skia.ColorType
import org.jetbrains.skia.ImageInfo
import org.jetbrains.skia.Bitmap as SkiaBitmap

/**
 * Copies the pixels at call time, so later changes to the bitmap don't show; the real function
 * wraps the same bitmap.
 */
fun Bitmap.asImageBitmap(): ImageBitmap {
    val argb = IntArray(width * height)
    getPixels(argb, 0, width, 0, 0, width, height)
    // Little-endian ints of ARGB are the bytes B, G, R, A.
    val bytes = ByteBuffer.allocate(argb.size * 4).order(ByteOrder.LITTLE_ENDIAN).apply { asIntBuffer().put(argb) }.array()
    val skia = SkiaBitmap()
    skia.allocPixels(ImageInfo(width, height, ColorType.BGRA_8888, ColorAlphaType.UNPREMUL))
    skia.installPixels(bytes)
    return skia.asComposeImageBitmap()
}
