/*
 * Creates a HandlerService by passing the handler, context, callback and context holder straight
 * to its constructor, in that order.
 */
package eldevik.busplus;

import android.content.Context;
import android.os.Handler;

public class ServiceModule {
    public HandlerService create(
            Handler handler,
            Context context,
            EventCallback callback,
            ContextHolder contextHolder
    ) {
        return new HandlerService(handler, context, callback, contextHolder);
    }
}
