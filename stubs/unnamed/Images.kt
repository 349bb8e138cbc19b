// Stands in for the image-loading library internals under shrunk names, used only by the files of
// src/main/java/unnamed: decode requests and options, byte sources with peeking, EXIF reading, the
// animated-GIF drawable, and the ImageDecoder source pieces.
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.ColorFilter
import android.graphics.ColorSpace
import android.graphics.ImageDecoder
import android.graphics.Movie
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.media.ExifInterface
import android.os.SystemClock
import java.io.Closeable
import java.io.FilterInputStream
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.jvm.internal.Ref

enum class ScaleMode { FILL, FIT }
enum class OpacityMode { UNCHANGED, TRANSLUCENT, OPAQUE }
enum class ExifOrientationPolicy { IGNORE, RESPECT_PERFORMANCE, RESPECT_ALL }

data class ImageSize(@JvmField val width: Int, @JvmField val height: Int) {
    companion object { @JvmField val ORIGINAL = ImageSize(Int.MAX_VALUE, Int.MAX_VALUE) }
}

/** Pixels of a target side; an unset side is unbounded for FIT and smallest for FILL. */
object Dimens {
    @JvmStatic fun resolve(px: Int, scale: ScaleMode) = if (px > 0) px else if (scale == ScaleMode.FILL) Int.MIN_VALUE else Int.MAX_VALUE
}

class DecodeParameters(@JvmField val extras: Map<String, Any?>)

class RequestOptions(
    @JvmField val context: Context, @JvmField val config: Bitmap.Config?, @JvmField val colorSpace: ColorSpace?,
    @JvmField val size: ImageSize, @JvmField val scale: ScaleMode, @JvmField val allowInexactSize: Boolean,
    @JvmField val allowRgb565: Boolean, @JvmField val premultiplied: Boolean, @JvmField val parameters: DecodeParameters,
)

open class SourceMetadata
class DensityDimension(@JvmField val density: Int) : SourceMetadata()

/** The encoded image: buffer() opens its bytes. */
class ImageInput(private val bytes: ByteArray, private val metadata: SourceMetadata?) {
    fun buffer(): Source = StreamSource(bytes.inputStream())
    fun metadata() = metadata
}

class BitmapDecodeRequest(@JvmField val source: ImageInput, @JvmField val requestOptions: RequestOptions, @JvmField val mode: ExifOrientationPolicy)
class GifDecodeRequest(@JvmField val source: ImageInput, @JvmField val requestOptions: RequestOptions)
class DecodedImage(@JvmField val drawable: Drawable, @JvmField val isSampled: Boolean)

object BitmapPaints { @JvmField val DEFAULT = Paint(Paint.FILTER_BITMAP_FLAG) }

object GifSupport { @JvmStatic fun unsupported(): Nothing = throw UnsupportedOperationException("GIF callbacks and transformations") }

// ---- Byte sources ----

/** A byte source: read gives -1 at the end. */
abstract class Source : Closeable {
    abstract fun read(sink: ByteArray, offset: Int, count: Int): Int
    override fun close() {}
}

class StreamSource(private val input: InputStream) : Source() {
    override fun read(sink: ByteArray, offset: Int, count: Int) = input.read(sink, offset, count)
    override fun close() = input.close()
}

/** Keeps the first exception of a read instead of throwing it, and reports the end. */
class ExceptionTrackingSource(private val upstream: Source) : Source() {
    @JvmField var exception: Exception? = null
    override fun read(sink: ByteArray, offset: Int, count: Int) =
        try { upstream.read(sink, offset, count) } catch (e: Exception) { exception = e; -1 }
    override fun close() = upstream.close()
}

/** Buffers its upstream so that bytes can be peeked (RewindSource) before they are read. */
class PeekingSource(private val upstream: Source) : Source() {
    private var buf = ByteArray(8192)
    private var start = 0
    private var end = 0

    private fun fill(n: Int): Int {
        while (end - start < n) {
            if (end == buf.size) {
                if (start > 0) { buf.copyInto(buf, 0, start, end); end -= start; start = 0 } else buf = buf.copyOf(buf.size * 2)
            }
            val r = upstream.read(buf, end, buf.size - end)
            if (r < 0) break
            end += r
        }
        return end - start
    }

    /** Copies unread bytes from [position] on without consuming them. */
    fun peek(position: Int, sink: ByteArray, offset: Int, count: Int): Int {
        val available = fill(position + count) - position
        if (available <= 0) return -1
        val n = minOf(count, available)
        buf.copyInto(sink, offset, start + position, start + position + n)
        return n
    }

    override fun read(sink: ByteArray, offset: Int, count: Int) = peek(0, sink, offset, count).also { if (it > 0) start += it }
    fun inputStream(): InputStream = InputStreamAdapter(this, 1)
    override fun close() = upstream.close()
}

/** Reads a PeekingSource from its current position without consuming it. */
class RewindSource(private val peeking: PeekingSource) : Source() {
    private var position = 0
    override fun read(sink: ByteArray, offset: Int, count: Int) = peeking.peek(position, sink, offset, count).also { if (it > 0) position += it }
}

/** Passes a GIF's bytes through. */
class SourceReader(private val upstream: Source) : Source() {
    override fun read(sink: ByteArray, offset: Int, count: Int) = upstream.read(sink, offset, count)
    override fun close() = upstream.close()
}

class InputStreamAdapter(private val source: Source, private val mode: Int) : InputStream() {
    override fun read(): Int {
        val one = ByteArray(1)
        return if (source.read(one, 0, 1) <= 0) -1 else one[0].toInt() and 0xff
    }
    override fun read(b: ByteArray, off: Int, len: Int) = if (len == 0) 0 else source.read(b, off, len)
    override fun close() = source.close()
}

// ---- EXIF ----

object ExifMimeTypes { @JvmField val SUPPORTED = setOf("image/jpeg", "image/webp", "image/heic", "image/heif") }

class ExifResult(@JvmField val rotation: Int, @JvmField val flipped: Boolean) {
    companion object { @JvmField val NONE = ExifResult(0, false) }
}

class ExifInputStream(input: InputStream) : FilterInputStream(input)

/**
 * getIntValue ignores order and parses the attribute's text as a decimal Int, while androidx
 * ExifInterface attributes decode their stored bytes in the given byte order.
 */
class ExifAttributeValue(private val text: String) { fun getIntValue(order: ByteOrder) = text.toInt() }

class ExifReader(input: InputStream) {
    private val exif = ExifInterface(input)
    /**
     * The byte order is fixed to big-endian here rather than read from the image's EXIF header.
     */
    @JvmField val byteOrder: ByteOrder = ByteOrder.BIG_ENDIAN
    fun getAttribute(tag: String) = exif.getAttribute(tag)?.let { ExifAttributeValue(it) }
}

// ---- Animated GIF ----

/** Draws a Movie, playing it from its first draw while started. */
class AnimatedGifDrawable(private val movie: Movie, @JvmField val config: Bitmap.Config?, @JvmField val scale: ScaleMode) : Drawable() {
    /**
     * repeatCount, transformation and transformationMode are stored but never read by draw, so the
     * movie always loops and is drawn untransformed.
     */
    @JvmField var repeatCount = -1
    @JvmField var transformation: Any? = null
    @JvmField var transformationMode = OpacityMode.UNCHANGED
    @JvmField var started = false
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)
    /**
     * Playback time counts from construction, not from the first draw, and draw keeps invalidating
     * itself only while started is true.
     */
    private val startTime = SystemClock.uptimeMillis()

    override fun draw(canvas: android.graphics.Canvas) {
        val duration = movie.duration()
        movie.setTime(if (duration > 0) ((SystemClock.uptimeMillis() - startTime) % duration).toInt() else 0)
        movie.draw(canvas, 0f, 0f, paint)
        if (started) invalidateSelf()
    }
    override fun setAlpha(alpha: Int) { paint.alpha = alpha }
    override fun setColorFilter(filter: ColorFilter?) { paint.colorFilter = filter }
    @Deprecated("Drawable API") override fun getOpacity() = if (movie.isOpaque) PixelFormat.OPAQUE else PixelFormat.TRANSLUCENT
    override fun getIntrinsicWidth() = movie.width()
    override fun getIntrinsicHeight() = movie.height()
}

// ---- ImageDecoder sources (DispatchLambda case 19) ----

/** A buffered source over bytes; A compares bytes at an offset. */
class jw(@JvmField val bytes: ByteArray) {
    fun A(offset: Long, prefix: ByteArray) =
        bytes.size >= offset + prefix.size && prefix.indices.all { bytes[offset.toInt() + it] == prefix[it] }
}

/** GIF headers. */
object y71 { @JvmField val a = "GIF87a".toByteArray(); @JvmField val b = "GIF89a".toByteArray() }

/** An image source: m() gives its bytes. */
open class le1(private val bytes: ByteArray) : Closeable {
    fun m() = jw(bytes)
    override fun close() {}
}

class w41(@JvmField val source: jw)
class b23(@JvmField val source: w41)
class dm(@JvmField val context: Any?, @JvmField val mask: Int)
class jm3(@JvmField val source: b23, @JvmField val options: dm, metadata: Any?) : le1(source.source.source.bytes)

class ImageOptions(@JvmField val a: Context?)

/** The decoder input: a is the source, b the options; b(source) opens a source for ImageDecoder. */
class be1(@JvmField val a: le1, @JvmField val b: ImageOptions) {
    fun b(source: le1): ImageDecoder.Source = ImageDecoder.createSource(ByteBuffer.wrap(source.m().bytes))
}

/** Keeps the decoder in [decoder] so the caller can close it; decodes at full size, so [sampled] stays false. */
class zd1(private val decoder: Ref.ObjectRef<Any?>, private val input: be1, private val sampled: Ref.BooleanRef) : ImageDecoder.OnHeaderDecodedListener {
    /**
     * Only records the decoder and clears sampled; no target size, allocator or other option from
     * input is applied, so ImageDecoder decodes at the image's full size.
     */
    override fun onHeaderDecoded(d: ImageDecoder, info: ImageDecoder.ImageInfo, source: ImageDecoder.Source) {
        decoder.element = d
        sampled.element = false
    }
}
