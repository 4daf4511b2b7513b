/*
 * Supplier of a task result, with no members of its own.
 */
package eldevik.busplus;

public interface TaskSource<TResult> extends Supplier<TResult> {
}
