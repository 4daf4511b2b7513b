/*
 * Generic interface extending ResultCallback with the same type, adding no methods.
 */
package eldevik.busplus;

public interface TaskResultListener<T> extends ResultCallback<T> {
}
