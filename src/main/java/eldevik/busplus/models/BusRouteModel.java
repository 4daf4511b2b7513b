/*
 * Holds one bus route row stored through LitePal, with each private field kept in a column named
 * after it. The class only stores values and exposes them through plain getters and setters;
 * nothing here validates or derives a value. SuggestionModel.clone reads the route id, both route
 * names and the science-park flag from it, and passes the whole object to
 * RouteNameUtil.getRouteDescription. NearestStopModel.stop keeps one instance per entry.
 */
package eldevik.busplus.models;

import org.litepal.crud.LitePalSupport;

public class BusRouteModel extends LitePalSupport {
    /**
     * The area is an int here, while SuggestionModel and BusStopCollectionModel keep area as a
     * String.
     */
    private int ZAREA;
    /**
     * Departure, destination, route name and ticket text each come as a ZH/EN pair, read through
     * separate getters.
     */
    private String ZDEPARTURE_NAME_EN;
    private String ZDEPARTURE_NAME_ZH;
    private String ZDESTINATION_NAME_EN;
    private String ZDESTINATION_NAME_ZH;
    /**
     * This is an int flag, unlike the boolean ZIS_ONLINE and ZIS_SCIENCE_PARK_BUS_ROUTE below.
     */
    private int ZISDOUBLESIDED;
    private boolean ZIS_ONLINE;
    private boolean ZIS_SCIENCE_PARK_BUS_ROUTE;
    /**
     * This is stored as an int, while BusStopCollectionModel.isV2 and BusStopWidgetModel.isV2 are
     * booleans.
     */
    private int ZIS_V2;
    private String ZPROVIDER_ID;
    private String ZPROVIDER_NAME;
    private String ZROUTE_BRANCH;
    private String ZROUTE_DESCRIPTION;
    private String ZROUTE_FULL_PATH;
    /**
     * Direction value for the route; BusStopCollectionModel.goBack is filled from TimelineStop, not
     * from this field.
     */
    private int ZROUTE_GO_BACK;
    /**
     * SuggestionModel.clone copies this value into its routeId, which together with area makes up
     * SuggestionModel equality.
     */
    private String ZROUTE_ID;
    /**
     * SuggestionModel.clone takes its title and titleEn from this pair.
     */
    private String ZROUTE_NAME_EN;
    private String ZROUTE_NAME_ZH;
    private String ZSUBPATH_ID;
    private String ZTICKET_DESCRIPTION_EN;
    private String ZTICKET_DESCRIPTION_ZH;

    public int getZAREA() {
        return ZAREA;
    }

    public void setZAREA(int ZAREA) {
        this.ZAREA = ZAREA;
    }

    public String getZDEPARTURE_NAME_EN() {
        return ZDEPARTURE_NAME_EN;
    }

    public void setZDEPARTURE_NAME_EN(String ZDEPARTURE_NAME_EN) {
        this.ZDEPARTURE_NAME_EN = ZDEPARTURE_NAME_EN;
    }

    public String getZDEPARTURE_NAME_ZH() {
        return ZDEPARTURE_NAME_ZH;
    }

    public void setZDEPARTURE_NAME_ZH(String ZDEPARTURE_NAME_ZH) {
        this.ZDEPARTURE_NAME_ZH = ZDEPARTURE_NAME_ZH;
    }

    public String getZDESTINATION_NAME_EN() {
        return ZDESTINATION_NAME_EN;
    }

    public void setZDESTINATION_NAME_EN(String ZDESTINATION_NAME_EN) {
        this.ZDESTINATION_NAME_EN = ZDESTINATION_NAME_EN;
    }

    public String getZDESTINATION_NAME_ZH() {
        return ZDESTINATION_NAME_ZH;
    }

    public void setZDESTINATION_NAME_ZH(String ZDESTINATION_NAME_ZH) {
        this.ZDESTINATION_NAME_ZH = ZDESTINATION_NAME_ZH;
    }

    public int getZISDOUBLESIDED() {
        return ZISDOUBLESIDED;
    }

    public void setZISDOUBLESIDED(int ZISDOUBLESIDED) {
        this.ZISDOUBLESIDED = ZISDOUBLESIDED;
    }

    /**
     * Boolean fields use an "is" getter, while int flags use "get".
     */
    public boolean isZIS_ONLINE() {
        return ZIS_ONLINE;
    }

    public void setZIS_ONLINE(boolean ZIS_ONLINE) {
        this.ZIS_ONLINE = ZIS_ONLINE;
    }

    /**
     * SuggestionModel.clone reads this flag into its isScienceParkBusRoute.
     */
    public boolean isZIS_SCIENCE_PARK_BUS_ROUTE() {
        return ZIS_SCIENCE_PARK_BUS_ROUTE;
    }

    public void setZIS_SCIENCE_PARK_BUS_ROUTE(boolean ZIS_SCIENCE_PARK_BUS_ROUTE) {
        this.ZIS_SCIENCE_PARK_BUS_ROUTE = ZIS_SCIENCE_PARK_BUS_ROUTE;
    }

    public int getZIS_V2() {
        return ZIS_V2;
    }

    public void setZIS_V2(int ZIS_V2) {
        this.ZIS_V2 = ZIS_V2;
    }

    public String getZPROVIDER_ID() {
        return ZPROVIDER_ID;
    }

    public void setZPROVIDER_ID(String ZPROVIDER_ID) {
        this.ZPROVIDER_ID = ZPROVIDER_ID;
    }

    public String getZPROVIDER_NAME() {
        return ZPROVIDER_NAME;
    }

    public void setZPROVIDER_NAME(String ZPROVIDER_NAME) {
        this.ZPROVIDER_NAME = ZPROVIDER_NAME;
    }

    public String getZROUTE_BRANCH() {
        return ZROUTE_BRANCH;
    }

    public void setZROUTE_BRANCH(String ZROUTE_BRANCH) {
        this.ZROUTE_BRANCH = ZROUTE_BRANCH;
    }

    public String getZROUTE_DESCRIPTION() {
        return ZROUTE_DESCRIPTION;
    }

    public void setZROUTE_DESCRIPTION(String ZROUTE_DESCRIPTION) {
        this.ZROUTE_DESCRIPTION = ZROUTE_DESCRIPTION;
    }

    public String getZROUTE_FULL_PATH() {
        return ZROUTE_FULL_PATH;
    }

    public void setZROUTE_FULL_PATH(String ZROUTE_FULL_PATH) {
        this.ZROUTE_FULL_PATH = ZROUTE_FULL_PATH;
    }

    public int getZROUTE_GO_BACK() {
        return ZROUTE_GO_BACK;
    }

    public void setZROUTE_GO_BACK(int ZROUTE_GO_BACK) {
        this.ZROUTE_GO_BACK = ZROUTE_GO_BACK;
    }

    public String getZROUTE_ID() {
        return ZROUTE_ID;
    }

    public void setZROUTE_ID(String ZROUTE_ID) {
        this.ZROUTE_ID = ZROUTE_ID;
    }

    public String getZROUTE_NAME_EN() {
        return ZROUTE_NAME_EN;
    }

    public void setZROUTE_NAME_EN(String ZROUTE_NAME_EN) {
        this.ZROUTE_NAME_EN = ZROUTE_NAME_EN;
    }

    public String getZROUTE_NAME_ZH() {
        return ZROUTE_NAME_ZH;
    }

    public void setZROUTE_NAME_ZH(String ZROUTE_NAME_ZH) {
        this.ZROUTE_NAME_ZH = ZROUTE_NAME_ZH;
    }

    public String getZSUBPATH_ID() {
        return ZSUBPATH_ID;
    }

    public void setZSUBPATH_ID(String ZSUBPATH_ID) {
        this.ZSUBPATH_ID = ZSUBPATH_ID;
    }

    public String getZTICKET_DESCRIPTION_EN() {
        return ZTICKET_DESCRIPTION_EN;
    }

    public void setZTICKET_DESCRIPTION_EN(String ZTICKET_DESCRIPTION_EN) {
        this.ZTICKET_DESCRIPTION_EN = ZTICKET_DESCRIPTION_EN;
    }

    public String getZTICKET_DESCRIPTION_ZH() {
        return ZTICKET_DESCRIPTION_ZH;
    }

    public void setZTICKET_DESCRIPTION_ZH(String ZTICKET_DESCRIPTION_ZH) {
        this.ZTICKET_DESCRIPTION_ZH = ZTICKET_DESCRIPTION_ZH;
    }
}
