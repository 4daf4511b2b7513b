// Part of the Places SDK stand-in (see Places): one place that matches a typed query.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.style.CharacterStyle;

public final class AutocompletePrediction {
    public final String placeId, primaryText, fullText;

    public AutocompletePrediction(String placeId, String primaryText, String fullText) {
        this.placeId = placeId;
        this.primaryText = primaryText;
        this.fullText = fullText;
    }

    public String getPlaceId() {
        return placeId;
    }

    /**
     * The place's name (the style, which marks the matched text, is not applied).
     */
    public SpannableString getPrimaryText(CharacterStyle matchStyle) {
        return new SpannableString(primaryText);
    }

    /**
     * The name with the address.
     */
    public SpannableString getFullText(CharacterStyle matchStyle) {
        // matchStyle is ignored here; the Places SDK spans the matched text with it.
        return new SpannableString(fullText);
    }
}
