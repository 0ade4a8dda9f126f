/*
 * Runs as a named task that holds what is needed to drop one pushed stream: execute skips index
 * from the buffer, sends a reset with CANCEL for streamId and then removes that id from the
 * connection's stream map.
 */
package unnamed;

import java.io.IOException;

/** Discards pushed data and cancels the stream it belongs to. */
public class StreamCancelTask extends NamedRunnable {
    public final Http2Connection connection;
    public final int streamId;
    public final Buffer stream;
    public final int index;
    public final boolean outFinished;

    public StreamCancelTask(Http2Connection connection, String name, Object[] args, int streamId, Buffer stream, int index, boolean outFinished) {
        super(name, args);
        this.connection = connection;
        this.streamId = streamId;
        this.stream = stream;
        this.index = index;
        this.outFinished = outFinished;
    }

    @Override
    public void execute() {
        try {
            stream.skip(index);
            connection.writer.rstStream(streamId, ErrorCode.CANCEL);
            // The map is changed under the connection's monitor; if the skip or the reset throws
            // IOException, the removal does not happen.
            synchronized (connection) {
                connection.streams.remove(streamId);
            }
        } catch (IOException ignored) {
        }
    }
}
