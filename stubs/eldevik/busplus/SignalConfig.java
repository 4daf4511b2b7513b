// Stand-in for a Google Mobile Ads internal (play-services-ads isn't served): the settings a signal generator is made with; no member of it is called here.
package eldevik.busplus;

public interface SignalConfig {
}
