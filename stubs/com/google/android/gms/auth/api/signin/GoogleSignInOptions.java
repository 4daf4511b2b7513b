// Stand-in for Google Sign-In (play-services-auth, a sign-in service that needs Google Play services,
// which this host lacks): the options of a sign-in.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false);

    public final boolean email;

    public GoogleSignInOptions(boolean email) {
        this.email = email;
    }

    public static class Builder {
        public boolean email;

        public Builder(GoogleSignInOptions options) {
            email = options.email;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(email);
        }
    }
}
