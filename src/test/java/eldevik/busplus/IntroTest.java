/*
 * Checks the intro flow: MainActivity starts IntroActivity only on the first launch, the drawer's
 * intro item starts it again, and the intro's single button steps through five pages and then
 * finishes the activity. The second MainActivity depends on the first one's saved state to skip
 * the intro, so the order of steps inside the test matters.
 */
package eldevik.busplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import eldevik.busplus.activity.IntroActivity;
import eldevik.busplus.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void firstStartAndTheDrawerOpenTheIntroWhoseButtonWalksTheFivePagesAndThenCloses() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first launch is expected to start IntroActivity on its own.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), started.getComponent().getClassName());
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Within one test the prefs carry over, so a second MainActivity remembers the intro was
        // shown and starts nothing.
        assertNull("the intro shows once", shadowOf(again).getNextStartedActivity());
        again.drawerBinding.intro.performClick();
        assertEquals(IntroActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // The intro is built from the intent the first launch recorded, as it would be started on
        // a device.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, started).setup().get();
        assertEquals(View.VISIBLE, intro.binding.page1Layout.getVisibility());
        assertEquals(View.INVISIBLE, intro.binding.page2Layout.getVisibility());
        // Each of the four clicks moves the pager one page, from 0 to 4, and idling the main
        // looper lets the page change finish before the check.
        for (int page = 1; page < 5; page++) {
            intro.binding.button.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(page, intro.binding.viewPager.getCurrentItem());
        }
        assertEquals(View.VISIBLE, intro.binding.page5Layout.getVisibility());
        assertEquals(View.INVISIBLE, intro.binding.page1Layout.getVisibility());
        // On the fifth page the button shows intro_start, and only the next click finishes the
        // activity.
        assertEquals(intro.getString(R.string.intro_start), intro.binding.button.getText().toString());
        assertFalse(intro.isFinishing());

        intro.binding.button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(intro.isFinishing());
    }
}
