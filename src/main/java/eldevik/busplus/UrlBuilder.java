package eldevik.busplus;

/**
 * Where a wrong arrival time is reported: the city's 1999 citizen line for the city areas, the
 * highway bureau's toll-free line for the others.
 */
public class UrlBuilder {
    public static String getBugReportUrl(int area) {
        // The area is checked as its decimal text, so 7 is looked up as "7".
        return AreaUtil.isV2Area(Integer.toString(area)) ? "tel:1999" : "tel:0800231035";
    }
}
