/*
 * Holds one bus stop row stored through LitePal. It carries stop, station and route ids, a
 * sequence number, names in two languages, two int direction codes and float coordinates. Like
 * BusRouteModel, it only stores values behind plain getters and setters. Its ZAREA and ZROUTE_ID
 * have the same types as BusRouteModel's fields of those names.
 */
package eldevik.busplus.models;

import org.litepal.crud.LitePalSupport;

public class BusStopModel extends LitePalSupport {
    private int ZAREA;
    /**
     * Two separate int codes are kept, ZGO_BACK_TYPE and ZUP_DOWN_TYPE below, each with its own
     * getter and setter.
     */
    private int ZGO_BACK_TYPE;
    private boolean ZIS_SCIENCE_PARK_BUS_ROUTE;
    /**
     * This is stored as an int, while ZIS_SCIENCE_PARK_BUS_ROUTE beside it is a boolean.
     */
    private int ZIS_V2;
    /**
     * Coordinates are floats here, while BusStopCollectionModel and NearestStopModel hold them as
     * doubles. Widening a float to double keeps only float precision, about seven significant
     * digits.
     */
    private float ZLATITUDE;
    private float ZLONGITUDE;
    private String ZROUTE_ID;
    private int ZSEQUENCE_NUMBER;
    /**
     * The station id and the stop id are kept as two independent strings.
     */
    private String ZSTATION_ID;
    private String ZSTOP_ID;
    private String ZSTOP_NAME_EN;
    private String ZSTOP_NAME_ZH;
    private int ZUP_DOWN_TYPE;
    /**
     * This is a float, like the coordinates, with plain getter and setter.
     */
    private float ZVECTOR;

    public int getZAREA() {
        return ZAREA;
    }

    public void setZAREA(int ZAREA) {
        this.ZAREA = ZAREA;
    }

    public int getZGO_BACK_TYPE() {
        return ZGO_BACK_TYPE;
    }

    public void setZGO_BACK_TYPE(int ZGO_BACK_TYPE) {
        this.ZGO_BACK_TYPE = ZGO_BACK_TYPE;
    }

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

    public float getZLATITUDE() {
        return ZLATITUDE;
    }

    public void setZLATITUDE(float ZLATITUDE) {
        this.ZLATITUDE = ZLATITUDE;
    }

    public float getZLONGITUDE() {
        return ZLONGITUDE;
    }

    public void setZLONGITUDE(float ZLONGITUDE) {
        this.ZLONGITUDE = ZLONGITUDE;
    }

    public String getZROUTE_ID() {
        return ZROUTE_ID;
    }

    public void setZROUTE_ID(String ZROUTE_ID) {
        this.ZROUTE_ID = ZROUTE_ID;
    }

    public int getZSEQUENCE_NUMBER() {
        return ZSEQUENCE_NUMBER;
    }

    public void setZSEQUENCE_NUMBER(int ZSEQUENCE_NUMBER) {
        this.ZSEQUENCE_NUMBER = ZSEQUENCE_NUMBER;
    }

    public String getZSTATION_ID() {
        return ZSTATION_ID;
    }

    public void setZSTATION_ID(String ZSTATION_ID) {
        this.ZSTATION_ID = ZSTATION_ID;
    }

    public String getZSTOP_ID() {
        return ZSTOP_ID;
    }

    public void setZSTOP_ID(String ZSTOP_ID) {
        this.ZSTOP_ID = ZSTOP_ID;
    }

    public String getZSTOP_NAME_EN() {
        return ZSTOP_NAME_EN;
    }

    public void setZSTOP_NAME_EN(String ZSTOP_NAME_EN) {
        this.ZSTOP_NAME_EN = ZSTOP_NAME_EN;
    }

    public String getZSTOP_NAME_ZH() {
        return ZSTOP_NAME_ZH;
    }

    public void setZSTOP_NAME_ZH(String ZSTOP_NAME_ZH) {
        this.ZSTOP_NAME_ZH = ZSTOP_NAME_ZH;
    }

    public int getZUP_DOWN_TYPE() {
        return ZUP_DOWN_TYPE;
    }

    public void setZUP_DOWN_TYPE(int ZUP_DOWN_TYPE) {
        this.ZUP_DOWN_TYPE = ZUP_DOWN_TYPE;
    }

    public float getZVECTOR() {
        return ZVECTOR;
    }

    public void setZVECTOR(float ZVECTOR) {
        this.ZVECTOR = ZVECTOR;
    }
}
