// Stand-in for the Vpon ad SDK (not served here): a plain ad service. An ad loads, or fails with
// no fill, by the request; nothing is fetched but the native ad's images.
package com.vpon.ads;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.vpon.pojo.VponObstructView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VponAdRequest {
    public static final String VERSION = "5.6.1";

    public final String contentUrl;
    public final HashMap contentData;
    public final List<VponObstructView> friendlyObstructions;
    public final boolean autoRefresh;
    public final Date birthday;
    public final Set<String> keywords;
    public final Location location;
    public final int childDirectedTreatment;

    /**
     * The targeting held here (keywords, location, birthday, child-directed flag, content data) is
     * only stored: in this stub no load reads the request, and fill is decided from the license
     * key alone, whereas the real SDK sends such targeting to its ad server.
     */
    public VponAdRequest(Builder builder) {
        this.contentUrl = builder.contentUrl;
        this.contentData = builder.contentData;
        this.friendlyObstructions = builder.friendlyObstructions;
        this.autoRefresh = builder.autoRefresh;
        this.birthday = builder.birthday;
        this.keywords = builder.keywords;
        this.location = builder.location;
        this.childDirectedTreatment = builder.childDirectedTreatment;
    }

    /**
     * The stand-in's fill rule: an empty license key, or one that names "no-fill", gets no ad.
     * Returns null when an ad fills.
     */
    static VponErrorCode checkFill(String licenseKey) {
        if (licenseKey == null || licenseKey.isEmpty() || licenseKey.contains("no-fill")) {
            return VponErrorCode.NO_FILL;
        }
        return null;
    }

    /**
     * Listener events are delivered on the main thread, after the call that asked for them.
     */
    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public enum VponErrorCode {
        INTERNAL_ERROR(0),
        INVALID_REQUEST(1),
        NETWORK_ERROR(2),
        NO_FILL(3);

        public final int errorCode;

        VponErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }

    public static class Builder {
        public String contentUrl;
        public HashMap contentData;
        public List<VponObstructView> friendlyObstructions = new ArrayList<VponObstructView>();
        public boolean autoRefresh = true;
        public Date birthday;
        public Set<String> keywords = new HashSet<String>();
        public Location location;
        public int childDirectedTreatment = -1;

        public Builder setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setContentData(HashMap contentData) {
            this.contentData = contentData;
            return this;
        }

        public Builder addFriendlyObstruction(View view, String purpose, String description) {
            friendlyObstructions.add(new VponObstructView(view, purpose, description));
            return this;
        }

        public Builder setAutoRefresh(boolean autoRefresh) {
            this.autoRefresh = autoRefresh;
            return this;
        }

        public Builder setBirthday(Date birthday) {
            this.birthday = birthday;
            return this;
        }

        public Builder addKeywords(Set<String> keywords) {
            this.keywords.addAll(keywords);
            return this;
        }

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public Builder tagForChildDirectedTreatment(int childDirectedTreatment) {
            this.childDirectedTreatment = childDirectedTreatment;
            return this;
        }

        public VponAdRequest build() {
            return new VponAdRequest(this);
        }
    }
}
