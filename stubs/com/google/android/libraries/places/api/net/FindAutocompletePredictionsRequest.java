// Part of the Places SDK stand-in (see Places): an autocomplete query.
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.AutocompleteSessionToken;

public final class FindAutocompletePredictionsRequest {
    public String query;
    public String country;
    public AutocompleteSessionToken sessionToken;

    public static Builder builder() {
        return new Builder();
    }

    public String getQuery() {
        return query;
    }

    public static final class Builder {
        private final FindAutocompletePredictionsRequest request = new FindAutocompletePredictionsRequest();

        public Builder setQuery(String query) {
            request.query = query;
            return this;
        }

        public Builder setCountry(String country) {
            // Kept but not used by PlacesClient's search; the real API limits results to that
            // country.
            request.country = country;
            return this;
        }

        public Builder setSessionToken(AutocompleteSessionToken token) {
            request.sessionToken = token;
            return this;
        }

        public FindAutocompletePredictionsRequest build() {
            return request;
        }
    }
}
