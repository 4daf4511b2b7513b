// Stand-in for the Facebook SDK's login (not served): the token a login gives.
package com.facebook;

public class AccessToken {
    public final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
