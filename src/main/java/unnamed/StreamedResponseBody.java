package unnamed;

import javax.annotation.Nullable;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.BufferedSource;

/**
 * Response body backed by a source with a known content type and length.
 */
public final class StreamedResponseBody extends ResponseBody {
    /**
     * The content type may be null, in which case contentType returns null.
     */
    @Nullable
    public final String contentType;
    public final long contentLength;
    public final BufferedSource source;

    public StreamedResponseBody(final @Nullable String contentType, final long contentLength, final BufferedSource source) {
        this.contentType = contentType;
        this.contentLength = contentLength;
        this.source = source;
    }

    @Override
    public MediaType contentType() {
        if (this.contentType != null) {
            return MediaType.parse(this.contentType);
        }
        return null;
    }

    @Override
    public long contentLength() {
        return this.contentLength;
    }

    @Override
    public BufferedSource source() {
        return this.source;
    }
}
