package eldevik.busplus;

import eldevik.busplus.models.AddressModel;

import java.util.List;

/**
 * The user's saved addresses: one saved (created or edited), or all of them.
 */
public class AddressCallback {
    /**
     * All methods do nothing. A caller overrides only the answers it expects.
     */
    public void onSuccess(AddressModel address) {
    }

    public void onSuccess(List<AddressModel> addresses) {
    }

    public void onFailure() {
    }
}
