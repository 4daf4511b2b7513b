// Stand-in for Google Sign-In (play-services-auth, a sign-in service that needs Google Play services,
// which this host lacks). No Google account can sign in here: the sign-in screen ends at once and
// its result reads as cancelled (status 12501, SIGN_IN_CANCELLED).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignIn {

    public static final int SIGN_IN_CANCELLED = 12501;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        // Ignores data and always fails as cancelled, where the library reads the account from it.
        return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
    }
}
