/*
 * Checks the drawer's invite against a single app registered in Robolectric's package manager. The
 * app accepts text/plain ACTION_SEND in the default category.
 */
package eldevik.busplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import eldevik.busplus.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareSheetTest {

    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * The drawer's invite opens the share sheet with the apps that take shared text; picking one
     * closes the sheet and hands that app the invite text.
     */
    @Test
    public void inviteOpensTheShareSheetAndThePickedAppGetsTheInviteText() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains any activity MainActivity started during setup, so the next read returns the
        // share intent.
        shadowOf(main).getNextStartedActivity();
        ComponentName messenger = new ComponentName("com.example.messenger", "com.example.messenger.ShareActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(messenger);
        // The adapter count of 1 below shows that this registered activity is the only one the
        // sheet lists.
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(messenger, filter);

        main.drawerBinding.invite.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShareSheet.getDialog().isShowing());
        RecyclerView list = ShareSheet.getDialog().findViewById(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        // A RecyclerView has no view holders until it is measured and laid out. The list is given
        // a width of 1080 and a height of at most 1920.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShareSheet.getDialog().isShowing());
        Intent shared = shadowOf(main).getNextStartedActivity();
        // The share intent is explicit, addressed to the picked component, and carries the invite
        // text.
        assertEquals(messenger, shared.getComponent());
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals(main.getString(R.string.invite_text), shared.getStringExtra(Intent.EXTRA_TEXT));
    }
}
