/*
 * Checks that AddressActivity searches places, returns the picked place as an AddressModel in
 * JSON, and keeps the address id when editing, all against BackendRule's backend. search builds
 * the activity from an intent, submits the query as a keyboard search action, waits for
 * predictions, then lays out the list so its first row can be clicked. The test signs in, saves a
 * home address, edits it under the same id, and then lists the server's addresses to confirm that
 * only the edited one remains.
 */
package eldevik.busplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.google.gson.Gson;

import eldevik.busplus.activity.AddressActivity;
import eldevik.busplus.models.AddressModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    @Rule
    public BackendRule backend = new BackendRule();

    public static AddressActivity search(Intent intent, String query) throws InterruptedException {
        AddressActivity activity = Robolectric.buildActivity(AddressActivity.class, intent).setup().get();
        activity.toolbarBinding.editTextSearch.setText(query);
        // Calls the editor-action handler directly, as pressing search on the keyboard would.
        activity.onEditorAction(activity.toolbarBinding.editTextSearch, EditorInfo.IME_ACTION_SEARCH, null);
        BackendRule.await(() -> !activity.predictions.isEmpty());
        // Without a measure and layout pass the RecyclerView creates no view holders, and
        // findViewHolderForAdapterPosition would return null.
        activity.binding.recyclerView.measure(0, 0);
        activity.binding.recyclerView.layout(0, 0, 1080, 1920);
        return activity;
    }

    @Test
    public void aPickedPlaceIsSavedAsHomeAndEditedUnderItsId() throws InterruptedException {
        AccountTest.signIn("addresses@example.com");
        AddressActivity home = search(new Intent().putExtra("type", "home"), "台北101");
        assertEquals("台北101", home.predictions.get(0).name);
        home.binding.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        BackendRule.await(home::isFinishing);
        ShadowActivity shadow = shadowOf(home);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        AddressModel saved = new Gson().fromJson(shadow.getResultIntent().getStringExtra("addressModel"), AddressModel.class);
        assertEquals("home", saved.type);
        assertEquals("pl-taipei-101", saved.placeId);

        // Passing the saved id makes this an edit of that address rather than a new one.
        AddressActivity edit = search(new Intent().putExtra("type", "home").putExtra("id", saved.id), "Songshan Airport");
        edit.binding.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        BackendRule.await(edit::isFinishing);
        AddressModel edited = new Gson().fromJson(shadowOf(edit).getResultIntent().getStringExtra("addressModel"), AddressModel.class);
        assertEquals(saved.id, edited.id);
        assertEquals("pl-songshan-airport", edited.placeId);

        List<AddressModel> listed = new ArrayList<>();
        TrainApi.loadAddresses(edit, new AddressCallback() {
            @Override
            public void onSuccess(List<AddressModel> addresses) {
                listed.addAll(addresses);
            }
        });
        BackendRule.await(() -> !listed.isEmpty());
        // One address, not two: the edit replaced the home address instead of adding another.
        assertEquals(1, listed.size());
        assertEquals("pl-songshan-airport", listed.get(0).placeId);
    }
}
