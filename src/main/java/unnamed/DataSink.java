package unnamed;

import java.io.Closeable;
import java.io.Flushable;

import okio.Buffer;
import okio.Timeout;

/**
 * Byte sink contract: write a count of bytes from an okio Buffer, expose a timeout, flush and
 * close, the last two redeclared without checked exceptions.
 */
public interface DataSink extends Closeable, Flushable {

    abstract void writeBuffer(Buffer buffer, long byteCount);

    abstract Timeout getTimeout();

    @Override
    abstract void flush();

    @Override
    abstract void close();
}
