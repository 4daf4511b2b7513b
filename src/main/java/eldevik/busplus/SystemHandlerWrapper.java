/*
 * Adapts an Android Handler to the HandlerWrapper interface by forwarding each call to it.
 * Messages come back wrapped in PooledMessage objects taken from one static pool that all
 * instances share. A wrapper returns itself to the pool as soon as sendToTarget or
 * sendMessageAtFrontOfQueue sends it, so it must not be kept or sent again afterward.
 */
package eldevik.busplus;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public final class SystemHandlerWrapper implements HandlerWrapper {

  /**
   * Holds at most 50 idle wrappers; every access locks on the list because any thread may obtain
   * or recycle.
   */
  public static final List<PooledMessage> messagePool = new ArrayList<>(50);

  public final Handler handler;

  public SystemHandlerWrapper(Handler handler) {
    this.handler = handler;
  }

  public static PooledMessage obtain() {
    synchronized (messagePool) {
      if (messagePool.isEmpty()) {
        return new PooledMessage();
      } else {
        // Takes from the end so removal needs no shifting.
        return messagePool.remove(messagePool.size() - 1);
      }
    }
  }

  public static void recycle(PooledMessage message) {
    synchronized (messagePool) {
      // Once 50 wrappers are pooled, extra ones are dropped for the garbage collector.
      if (messagePool.size() < 50) {
        messagePool.add(message);
      }
    }
  }

  @Override
  public MessageWrapper obtainMessage(int what) {
    return obtain().init(handler.obtainMessage(what), this);
  }

  @Override
  public MessageWrapper obtainMessage(int what, Object obj) {
    return obtain().init(handler.obtainMessage(what, obj), this);
  }

  @Override
  public MessageWrapper obtainMessage(int what, int arg1, int arg2) {
    return obtain().init(handler.obtainMessage(what, arg1, arg2), this);
  }

  @Override
  public MessageWrapper obtainMessage(int what, int arg1, int arg2, Object obj) {
    return obtain().init(handler.obtainMessage(what, arg1, arg2, obj), this);
  }

  @Override
  public boolean sendEmptyMessage(int what) {
    return handler.sendEmptyMessage(what);
  }

  @Override
  public boolean sendEmptyMessageAtTime(int what, long uptimeMillis) {
    return handler.sendEmptyMessageAtTime(what, uptimeMillis);
  }

  @Override
  public boolean post(Runnable runnable) {
    return handler.post(runnable);
  }

  @Override
  public void removeCallbacksAndMessages(Object token) {
    handler.removeCallbacksAndMessages(token);
  }

  @Override
  public boolean hasMessages(int what) {
    return handler.hasMessages(what);
  }

  @Override
  public void removeMessages(int what) {
    handler.removeMessages(what);
  }

  @Override
  public boolean sendMessageAtFrontOfQueue(MessageWrapper message) {
    // Accepts only wrappers built by this class; any other MessageWrapper fails the cast.
    return ((PooledMessage) message).sendAtFrontOfQueue(handler);
  }

  public static final class PooledMessage implements MessageWrapper {

    public Message message;
    public SystemHandlerWrapper owner;

    public PooledMessage() {
      // Do nothing.
    }

    public PooledMessage init(Message message, SystemHandlerWrapper owner) {
      this.message = message;
      this.owner = owner;
      return this;
    }

    @Override
    public void sendToTarget() {
      NullChecks.checkNotNull(message).sendToTarget();
      reset();
    }

    public boolean sendAtFrontOfQueue(Handler handler) {
      boolean result = handler.sendMessageAtFrontOfQueue(NullChecks.checkNotNull(message));
      reset();
      return result;
    }

    /**
     * Clears both references before pooling so an idle wrapper holds no Message or handler, and
     * the next init starts clean.
     */
    public final void reset() {
      message = null;
      owner = null;
      recycle(this);
    }
  }
}
