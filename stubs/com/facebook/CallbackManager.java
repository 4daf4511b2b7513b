// Stand-in for the Facebook SDK's login (com.facebook.android:facebook-login, a sign-in service, not
// served): the callback manager a login's callback is registered with.
package com.facebook;

public interface CallbackManager {

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
            };
        }
    }
}
