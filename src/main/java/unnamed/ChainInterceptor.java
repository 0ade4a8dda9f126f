/*
 * Runs as one stage of a request chain: it casts the chain to RealChain, asks that chain's
 * StreamAllocator for a stream built with the chain's connect, read and write timeouts and the
 * client's ping and retry settings, turns it into a codec, records that codec on the allocator and
 * hands request, allocator, codec and connection to the next stage.
 */
package unnamed;

import java.io.IOException;

/**
 * Opens a connection to the target server and proceeds to the next
 * interceptor.
 */
public final class ChainInterceptor implements Interceptor {
    public final HttpClient client;

    public ChainInterceptor(HttpClient client) {
        this.client = client;
    }

    @Override
    public Response intercept(Chain chain) {
        RealChain realChain = (RealChain) chain;
        Request request = realChain.request;
        StreamAllocator allocator = realChain.allocator;
        // True for every method other than GET, for example POST or PUT.
        boolean doExtensiveHealthChecks = !request.method.equals("GET");
        HttpCodec allocation;
        try {
            allocation = allocator
                    .newStream(
                            realChain.connectTimeout,
                            realChain.readTimeout,
                            realChain.writeTimeout,
                            client.pingInterval, client.retryOnFailure,
                            doExtensiveHealthChecks)
                    .newCodec(client,
                            chain, allocator);
            // The codec is published under the allocator's lock so other threads reading
            // allocator.codec see it consistently.
            synchronized (allocator.lock) {
                allocator.codec = allocation;
            }
        } catch (IOException e) {
            throw new RouteException(e);
        }
        Response response = realChain.proceed(request, allocator, allocation, allocator.connection());
        return response;
    }
}
