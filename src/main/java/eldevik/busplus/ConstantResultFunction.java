package eldevik.busplus;

public final class ConstantResultFunction implements ResultFunction {
    public final PendingValue result;

    public ConstantResultFunction(PendingValue result) {
        this.result = result;
    }

    // Ignores the input and always returns the same result.
    @Override
    public final PendingValue apply(Object obj) {
        return this.result;
    }
}
