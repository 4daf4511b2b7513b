// Stand-in for the IAB Open Measurement SDK (not served), as Mobile Ads carries it: how a view stands to an ad's view.
package eldevik.busplus;

public enum ViewType {
    PARENT_VIEW,
    OBSTRUCTION_VIEW,
    UNDERLYING_VIEW
}
