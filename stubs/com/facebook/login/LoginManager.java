// Stand-in for the Facebook SDK's login (com.facebook.android:facebook-login, a sign-in service, not
// served). Facebook can't be reached here, so every login ends as cancelled: the registered callback
// hears onCancel.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {

    public static final LoginManager instance = new LoginManager();

    public FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // The CallbackManager is ignored here; the SDK delivers the result through it from
        // onActivityResult.
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> pending = callback;
        if (pending != null) {
            new Handler(Looper.getMainLooper()).post(pending::onCancel);
        }
    }
}
