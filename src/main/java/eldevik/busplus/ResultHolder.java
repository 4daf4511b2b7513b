package eldevik.busplus;

/** Holder for the result. */
public final class ResultHolder {
  public final OperationResult result;

  public ResultHolder(OperationResult result, OperationStatus status) {
    this.result = result;
  }
}
