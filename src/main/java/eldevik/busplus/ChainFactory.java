/*
 * Creates a Chain by wrapping the requests, options and handler in a LinkedChain.
 */
package eldevik.busplus;

public final class ChainFactory {
  public static Chain create(
      final ChainedRequest[] chainedRequests,
      final ChainOptions options,
      final RequestHandler requestHandler) {
    return new LinkedChain(chainedRequests, options, requestHandler, null);
  }
}
