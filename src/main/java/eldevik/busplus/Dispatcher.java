/*
 * Runs a Task through each implementation's dispatch and returns what its call produces.
 */
package eldevik.busplus;

public interface Dispatcher
{
    <T> T dispatch(Task<T> task);

    interface Task<T>
    {
        T call();
    }
}
