// Stand-in for a Google Mobile Ads internal (play-services-ads isn't served): an action applied to each registered listener.
package eldevik.busplus;

public interface Callback2 {
    void applyTo(Object listener);
}
