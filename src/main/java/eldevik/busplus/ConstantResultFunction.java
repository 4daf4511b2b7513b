/*
 * Adapts one fixed ListenableFuture into an AsyncFunction, so a transform step yields that future
 * no matter what input arrives.
 */
package eldevik.busplus;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.ListenableFuture;

public final class ConstantResultFunction implements AsyncFunction {
    public final ListenableFuture result;

    public ConstantResultFunction(ListenableFuture result) {
        this.result = result;
    }

    // Ignores the input and always returns the same result.
    @Override
    public final ListenableFuture apply(Object obj) {
        return this.result;
    }
}
