// Part of the Places SDK stand-in (see Places): the details of one place, by its id.
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;

import java.util.List;

public final class FetchPlaceRequest {
    public final String placeId;
    public final List<Place.Field> fields;
    public AutocompleteSessionToken sessionToken;

    private FetchPlaceRequest(String placeId, List<Place.Field> fields) {
        this.placeId = placeId;
        this.fields = fields;
    }

    public static Builder builder(String placeId, List<Place.Field> fields) {
        return new Builder(new FetchPlaceRequest(placeId, fields));
    }

    public static final class Builder {
        private final FetchPlaceRequest request;

        Builder(FetchPlaceRequest request) {
            this.request = request;
        }

        public Builder setSessionToken(AutocompleteSessionToken token) {
            request.sessionToken = token;
            return this;
        }

        /**
         * Returns the one request the builder fills, so later setter calls still change it, unlike
         * the real builder's separate request.
         */
        public FetchPlaceRequest build() {
            return request;
        }
    }
}
