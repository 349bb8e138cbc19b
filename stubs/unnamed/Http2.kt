// Stands in for the okio and HTTP/2 internals under shrunk names, used only by StreamSink in
// src/main/java/unnamed: the byte buffer, the sink, the write timeout and the stream with its
// connection.
package unnamed

import java.io.IOException
import java.io.OutputStream

/** A byte buffer; j is its size. */
class bw {
    private var bytes = ByteArray(0)
    @JvmField var j = 0L

    /** Moves [count] bytes from the head of [source] to the end of this buffer. */
    fun o(count: Long, source: bw) = write(source.take(count))
    fun write(data: ByteArray) { bytes += data; j = bytes.size.toLong() }
    fun take(count: Long): ByteArray {
        val n = count.toInt()
        return bytes.copyOf(n).also { bytes = bytes.copyOfRange(n, bytes.size); j = bytes.size.toLong() }
    }
}

/** A sink: o writes bytes from a buffer, b() is its timeout. */
interface jj3 : java.io.Closeable, java.io.Flushable {
    fun o(byteCount: Long, source: bw)
    fun b(): ox3
}

/** A timeout around blocking writes: h() enters it, k() leaves it. */
class ox3 {
    @JvmField var entered = false
    fun h() { entered = true }
    fun k() { entered = false }
}

/** The connection's frame writer: m writes a data frame of [count] bytes from [source]. */
class Http2Connection(private val out: OutputStream) {
    /**
     * Ignores streamId and finished and writes the raw bytes with no frame header or flow-control
     * wait, unlike OkHttp's HTTP/2 connection, which sends them as DATA frames for that stream.
     */
    fun m(streamId: Int, finished: Boolean, source: bw?, count: Long) { if (source != null) out.write(source.take(count)) }
    fun flush() = out.flush()
}

class SinkState { @JvmField var h = false }

/**
 * An HTTP/2 stream: a its id, b its connection, e and f the bytes written and allowed, j its
 * sink's state, l the write timeout, m the error code (0 = none).
 */
class gd1(@JvmField val a: Int, @JvmField val b: Http2Connection, @JvmField var f: Long) {
    @JvmField var e = 0L
    @JvmField val j = SinkState()
    @JvmField val l = ox3()
    @JvmField var m = 0

    /** Throws once the stream was reset. */
    fun b() { if (m != 0) throw IOException("stream was reset: $m") }

    /** Marks the stream's sink finished once its frames are out. */
    fun a() { j.h = true }
}
