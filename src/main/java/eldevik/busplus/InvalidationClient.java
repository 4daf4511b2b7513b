/*
 * Keeps this process's table tracker in step with other instances through
 * MultiInstanceInvalidationService. The constructor builds an observer over every table name in
 * the tracker and binds the service. On connect, the proxy is stored and connectTask runs on the
 * executor: it registers the callback, which yields clientId, and then adds the observer. Local
 * invalidations then reach the observer and are broadcast under clientId, while remote ones arrive
 * on the callback and are posted back to the tracker on the executor. cleanupTask undoes this in
 * reverse: it removes the observer, unregisters, and unbinds.
 */
package eldevik.busplus;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.room.MultiInstanceInvalidationService;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Binds to {@link MultiInstanceInvalidationService} and forwards table invalidations to and from it.
 */
public class InvalidationClient {
  public final Context context;
  public final String name;
  public final TableInvalidationTracker tracker;
  public final Executor executor;
  public final AtomicBoolean disposed = new AtomicBoolean(false);

  /**
   * Id that registerCallback returned; broadcastInvalidation and unregisterCallback both send it
   * back. It stays 0 until connectTask has registered.
   */
  public int clientId;
  public RemoteInvalidationService service;

  public final RemoteInvalidationCallback callback = new RemoteInvalidationCallback.Stub() {
    @Override
    public void onInvalidation(final String[] tables) {
      // The callback is entered on a binder thread, so the tracker is only notified from the
      // executor.
      executor.execute(new Runnable() {
        @Override
        public void run() {
          tracker.notifyTablesInvalidated(tables);
        }
      });
    }
  };

  public final ServiceConnection serviceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
      service = RemoteInvalidationService.Stub.asInterface(serviceBinder);
      executor.execute(connectTask);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      executor.execute(disconnectTask);
      // The proxy is cleared after disconnectTask is queued; from then on the observer and
      // cleanupTask skip their remote calls.
      service = null;
    }
  };

  public final Runnable connectTask = new Runnable() {
    @Override
    public void run() {
      try {
        // The field is read once into a local, because onServiceDisconnected can null it on
        // another thread between the check and the call.
        RemoteInvalidationService mamimi = service;
        if (mamimi != null) {
          // Registration comes before the observer is added, so any broadcast the observer makes
          // already carries the assigned clientId.
          clientId = mamimi.registerCallback(callback, name);
          tracker.addObserver(observer);
        }
      } catch (RemoteException ex) {
      }
    }
  };

  public final Runnable disconnectTask = new Runnable() {
    @Override
    public void run() {
      tracker.removeObserver(observer);
    }
  };

  public final Runnable cleanupTask = new Runnable() {
    @Override
    public void run() {
      tracker.removeObserver(observer);

      try {
        RemoteInvalidationService mamimi = service;
        if (mamimi != null) {
          mamimi.unregisterCallback(callback, clientId);
        }
      } catch (RemoteException ex) {
      }
      // Unbinding happens last and uses the same connection object that the constructor bound
      // with.
      context.unbindService(serviceConnection);
    }
  };

  public final TableInvalidationTracker.TableObserver observer;

  public InvalidationClient(Context context, String name, TableInvalidationTracker tracker, Executor executor) {
    // Binding and unbinding both go through the application context rather than the caller's
    // context.
    this.context = context.getApplicationContext();
    this.name = name;
    this.tracker = tracker;
    this.executor = executor;
    // The observer covers every table name currently keyed in tracker.tableIds.
    this.observer = new TableInvalidationTracker.TableObserver(tracker.tableIds.keySet().toArray(new String[0])) {
      @Override
      public void onInvalidated(Set<String> tables) {
        // Once disposed is set, local invalidations are no longer sent to the service.
        if (disposed.get()) {
          return;
        }

        try {
          RemoteInvalidationService mamimi = service;
          if (mamimi != null) {
            mamimi.broadcastInvalidation(clientId, tables.toArray(new String[0]));
          }
        } catch (RemoteException ex) {
        }
      }

      @Override
      public boolean isRemote() { return true; }
    };
    this.context.bindService(new Intent(this.context, MultiInstanceInvalidationService.class),
        serviceConnection, Context.BIND_AUTO_CREATE);
  }
}
