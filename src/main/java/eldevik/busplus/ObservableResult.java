/*
 * A PendingApiResult that also implements ApiResultCallbacks and declares no members of its own.
 */
package eldevik.busplus;

public final class ObservableResult<R extends ApiResult> extends PendingApiResult<R> implements ApiResultCallbacks<R> {}
