package eldevik.busplus;

import eldevik.busplus.models.ProfileModel;

/**
 * The signed-in user's profile, or none (not signed in), or a failure.
 */
public class ProfileCallback {
    /**
     * onEmpty, meaning no user is signed in, is a separate case from onFailure.
     */
    public void onSuccess(ProfileModel profile) {
    }

    public void onEmpty() {
    }

    public void onFailure() {
    }
}
