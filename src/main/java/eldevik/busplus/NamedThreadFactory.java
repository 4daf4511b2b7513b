package eldevik.busplus;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Creates threads through the JDK default thread factory and gives each one the same fixed name.
 */
public final class NamedThreadFactory implements ThreadFactory {
  public final ThreadFactory delegate = Executors.defaultThreadFactory();

  public NamedThreadFactory(FrontendClient owner) {
  }

  @Override
  public final Thread newThread(Runnable rb) {
    Thread thread = this.delegate.newThread(rb);
    thread.setName("ScionFrontendApi");
    return thread;
  }
}
