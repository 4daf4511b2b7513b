package eldevik.busplus;

public interface TaskSource<TResult> extends ResultSource<TResult> {
}
