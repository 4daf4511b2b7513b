// Stand-in for a Google Mobile Ads internal (play-services-ads isn't served): a function from one value to another, as future callbacks use it.
package eldevik.busplus;

public interface ErrorHandlerFunction {
    Object apply(Object value);
}
