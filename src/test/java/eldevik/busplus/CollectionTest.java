package eldevik.busplus;

import static eldevik.busplus.TimelineTest.await;
import static eldevik.busplus.TimelineTest.fragment;
import static eldevik.busplus.TimelineTest.route;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import eldevik.busplus.activity.TimelineActivity;
import eldevik.busplus.models.BusCollectionModel;
import eldevik.busplus.models.BusStopCollectionModel;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class CollectionTest {

    @Rule
    public BackendRule backend = new BackendRule().at("2024-05-06T08:00:00");

    public final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
        BusCollectionModel all = new BusCollectionModel();
        all.CollectionId = "all";
        all.Name = app.getString(R.string.collection_all);
        all.save();
    }

    public static List<BusStopCollectionModel> saved(String collectionId) {
        return LitePal.where("collectionId = ?", collectionId).find(BusStopCollectionModel.class);
    }

    /**
     * The focused stop's row of the timeline, whose quick-collect button shows.
     */
    public static TimelineFragment.TimelineAdapter.StopViewHolder focusedRow(TimelineFragment fragment) {
        RecyclerView list = fragment.binding.recyclerView;
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (holder instanceof TimelineFragment.TimelineAdapter.StopViewHolder
                    && ((TimelineFragment.TimelineAdapter.StopViewHolder) holder).binding.collectButton.isShown()) {
                return (TimelineFragment.TimelineAdapter.StopViewHolder) holder;
            }
        }
        throw new AssertionError("no focused stop");
    }

    public static int stopIndex(TimelineFragment fragment, String stopId) {
        for (int i = 0; i < fragment.stops.size(); i++) {
            if (fragment.stops.get(i).stopId.equals(stopId)) {
                return i;
            }
        }
        throw new AssertionError(stopId);
    }

    /**
     * J6: on a timeline the focused stop's star saves it into "all"; a long press opens the
     * collection picker, whose add row makes a new collection and saves the stop there; a second
     * collect of the same stop into the same collection adds nothing.
     */
    @Test
    public void timelineCollectsIntoAllAndIntoANewCollectionAndNoDuplicates() throws Exception {
        TimelineActivity activity = new TimelineTest().open(TimelineActivity.createIntent(app,
                route(1, "10912", "忠孝幹線", 1), 0, "10912004", 0, 0, 0, 0, false));
        TimelineFragment fragment = fragment(activity, 0);

        // a stop's marker focuses its row, which shows the star
        int index = stopIndex(fragment, "10912004");
        activity.map.onMarkerClickListener.onMarkerClick(activity.markers.get(0).get(index));
        await(() -> fragment.lastClickedIndex == index);
        focusedRow(fragment).binding.collectButton.performClick();
        await(() -> saved("all").size() == 1);
        BusStopCollectionModel stop = saved("all").get(0);
        assertEquals("10912004", stop.stopID);
        assertEquals("10912", stop.routeID);
        assertEquals("1", stop.area);
        assertEquals("Saved to All", ShadowToast.getTextOfLatestToast());

        assertTrue(fragment.highlighted);

        // the stop's sheet opens the picker; its last row adds a collection named "Work"
        fragment.showStopBottomSheet(index);
        fragment.stopBottomSheet.findViewById(R.id.view_precious).performClick();
        RecyclerView picker = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        TimelineTest.frames(10);
        picker.getChildAt(picker.getChildCount() - 1).performClick();
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.editText)).setText("Work");
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BusCollectionModel work = LitePal.where("Name = ?", "Work").findFirst(BusCollectionModel.class);
        await(() -> saved(work.CollectionId).size() == 1);
        assertEquals("10912004", saved(work.CollectionId).get(0).stopID);

        // collected again into "all" (the picker's first row): a toast and nothing more
        fragment.showStopBottomSheet(index);
        fragment.stopBottomSheet.findViewById(R.id.view_precious).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "Already in All".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, saved("all").size());
        assertEquals(2, LitePal.count(BusStopCollectionModel.class));
    }
}
