/*
 * Stores a route suggestion through LitePal: a route id, title and description in two languages,
 * an area and a science-park flag. A suggestion is filled by copying another one or from a
 * BusRouteModel. Its getters pick Chinese or English text by locale and fall back to the Chinese
 * value when the English one is null or empty. Two suggestions are equal when area and routeId
 * match.
 */
package eldevik.busplus.models;

import android.content.Context;

import cz.msebera.android.httpclient.util.TextUtils;

import eldevik.busplus.LocaleUtils;
import eldevik.busplus.RouteNameUtil;

import org.litepal.crud.LitePalSupport;

public class SuggestionModel extends LitePalSupport {
    public String routeId;
    public String title;
    public String titleEn;
    public String content;
    public String contentEn;
    public String area;
    public boolean isScienceParkBusRoute;

    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        if (this == o) return true;
        if (o instanceof SuggestionModel) {
            // This object's area and routeId must be non-null. Titles, content and the flag are
            // ignored.
            return this.area.equals(((SuggestionModel) o).area) &&
                    this.routeId.equals(((SuggestionModel) o).routeId);
        }
        return false;
    }

    public void clone(SuggestionModel in) {
        this.title = in.title;
        this.titleEn = in.titleEn;
        this.content = in.content;
        this.contentEn = in.contentEn;
        this.area = in.area;
        this.routeId = in.routeId;
        this.isScienceParkBusRoute = in.isScienceParkBusRoute;
    }

    public String getArea() {
        return this.area;
    }

    /**
     * area comes from the argument, not from the route's int ZAREA. content uses
     * RouteNameUtil.getRouteDescription with true as its third argument and contentEn uses false,
     * and both pass true as the fourth argument.
     */
    public void clone(Context context, String area, BusRouteModel route) {
        this.title = route.getZROUTE_NAME_ZH();
        this.titleEn = route.getZROUTE_NAME_EN();
        this.content = RouteNameUtil.getRouteDescription(context, route, true, true);
        this.contentEn = RouteNameUtil.getRouteDescription(context, route, false, true);
        this.area = area;
        this.routeId = route.getZROUTE_ID();
        this.isScienceParkBusRoute = route.isZIS_SCIENCE_PARK_BUS_ROUTE();
    }

    public String getTitle() {
        // Returns title when the locale is Chinese or titleEn is null or empty. For example, a
        // non-Chinese locale with titleEn unset still returns title.
        return LocaleUtils.isChinese() || TextUtils.isEmpty(this.titleEn) ? this.title : this.titleEn;
    }

    public String getContent() {
        // Applies the same rule as getTitle to content and contentEn.
        return LocaleUtils.isChinese() || TextUtils.isEmpty(this.contentEn) ? this.content : this.contentEn;
    }
}
