// Stand-in for the Vpon ad SDK (not served here): a plain ad service. An ad loads, or fails with
// no fill, by the request; nothing is fetched but the native ad's images.
package com.vpon.pojo;

import android.view.View;

/**
 * A view over the ad that viewability measurement is to ignore, with its purpose and a description.
 */
public class VponObstructView {
    public final View obstructView;
    public final String purpose;
    public final String description;

    public VponObstructView(View obstructView, String purpose, String description) {
        this.obstructView = obstructView;
        this.purpose = purpose;
        this.description = description;
    }

    public View getObstructView() {
        return obstructView;
    }

    public String getPurpose() {
        return purpose;
    }

    public String getDescription() {
        return description;
    }
}
