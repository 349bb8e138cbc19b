/*
 * Buffers outgoing bytes for one stream and writes them in frames limited by a window: stream.e
 * counts bytes sent against the limit stream.f. writeFrame waits on the stream monitor for room,
 * reserves its share under that lock, then writes outside it between stream.l.h and stream.l.k. o
 * emits frames as the buffer fills, flush drains it, and close sends the rest flagged final before
 * marking the sink closed.
 */
package unnamed;

import java.io.InterruptedIOException;

public final class StreamSink implements jj3 {
    public final bw buffer;
    public final boolean outFinished;
    public boolean closed;
    public final gd1 stream;

    public StreamSink(gd1 stream, boolean outFinished) {
        this.stream = stream;
        this.outFinished = outFinished;
        this.buffer = new bw();
    }

    public final void writeFrame(boolean finished) {
        long toWrite;
        synchronized (stream) {
            stream.l.h();
            try {
                // wait for window space unless finished, closed or failed
                while (stream.e >= stream.f && !outFinished && !closed && stream.m == 0) {
                    try {
                        // wait releases the monitor while blocked. An interrupt is restored on the
                        // thread and reported as InterruptedIOException.
                        stream.wait();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        throw sneakyThrow(new InterruptedIOException());
                    }
                }
            } finally {
                stream.l.k();
            }

            stream.b();
            // Takes whichever is smaller, the room left or the bytes buffered. With 20000 bytes
            // buffered and 16384 of room, this frame carries 16384 and e rises by as much. The end
            // flag is then cleared, because 3616 bytes remain.
            toWrite = Math.min(stream.f - stream.e, buffer.j);
            stream.e += toWrite;
            finished = finished && toWrite == buffer.j;
        }
        stream.l.h();
        try {
            stream.b.m(stream.a, finished, buffer, toWrite);
        } finally {
            stream.l.k();
        }
    }

    @Override
    public void o(long byteCount, bw source) {
        buffer.o(byteCount, source);
        // emit frames while at least 16 KiB is buffered
        while (buffer.j >= 16384L) {
            writeFrame(false);
        }
    }

    @Override
    public void flush() {
        synchronized (stream) {
            stream.b();
        }
        while (buffer.j > 0L) {
            writeFrame(false);
            stream.b.flush();
        }
    }

    @Override
    public ox3 b() {
        return stream.l;
    }

    @Override
    public void close() {
        boolean handOffMessage;
        synchronized (stream) {
            if (closed) {
                return;
            }
            handOffMessage = stream.m == 0;
        }

        if (!stream.j.h) {
            if (buffer.j > 0) {
                while (buffer.j > 0) {
                    writeFrame(true);
                }
            } else if (handOffMessage) {
                stream.b.m(stream.a, true, null, 0);
            }
        }
        synchronized (stream) {
            closed = true;
        }

        stream.b.flush();
        stream.a();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
