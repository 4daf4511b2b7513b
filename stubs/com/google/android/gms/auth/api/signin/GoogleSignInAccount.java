// Stand-in for Google Sign-In (play-services-auth, not usable here): a signed-in Google account.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    public String idToken;

    public String getIdToken() {
        return idToken;
    }
}
