/*
 * Static entry points that take an ActionListener2 and, for setListenerActive, an on or off flag;
 * callers need no instance.
 */
package eldevik.busplus;

public final class ListenerUtils {
    public static void attachListener(ActionListener2 listener) {


    }

    public static void setListenerActive(ActionListener2 listener, boolean active) {

    }

    public static void detachListener(ActionListener2 listener) {


    }
}
