/*
 * Lets the user file a bus stop into the built-in "all" group or into a named collection, through
 * static state shared by every method here. showSortDialog and collectStop record the stop, the
 * listener and index 0, and showSortDialog reloads the collections from LitePal. The list dialog's
 * confirm button, the direct collectStop path and the add-collection dialog all end in saveStop.
 * saveStop runs the duplicate check on a worker thread, then saves, backs up, shows a toast and
 * notifies the listener on the main thread. selectedStop and onCollectedListener must be set
 * before saveStop runs.
 */
package eldevik.busplus;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EdgeEffect;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import eldevik.busplus.libs.NpaLinearLayoutManager;
import eldevik.busplus.models.BusCollectionModel;
import eldevik.busplus.models.BusStopCollectionModel;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.litepal.LitePal;

public class FavoriteUtil {
    /**
     * Called after each non-duplicate save; saveStop invokes it directly, so it must be set first.
     */
    public static CollectListener onCollectedListener;
    /**
     * Assigned only by showSortDialog; showAddCollectionDialog dismisses it, so the list dialog
     * closes when the add dialog opens.
     */
    public static AlertDialog dialog;
    /**
     * Backs the adapter, which reads it live: showSortDialog replaces its contents and the add
     * dialog appends to it.
     */
    public static List<BusCollectionModel> collections = new ArrayList<>();
    /**
     * Position chosen in the list; collectStop and showSortDialog reset it to 0, the "all" group.
     */
    public static int selectedIndex;
    public static BusStopCollectionModel selectedStop;

    /**
     * Returns the raw list, so the adapter casts each element to BusCollectionModel.
     */
    public static List getCollections() {
        return collections;
    }

    public static int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Returns the index it was given.
     */
    public static int setSelectedIndex(int index) {
        selectedIndex = index;
        return index;
    }

    /**
     * Reads selectedStop and selectedIndex when the worker thread runs, not when this is called;
     * the stop is a fresh model filled by its clone method from selectedStop.
     */
    public static void saveStop(Activity activity) {
        new Thread(() -> {
            BusStopCollectionModel stop = new BusStopCollectionModel();
            stop.clone(selectedStop);
            // Index 0 always saves under the fixed id "all" with the localized all-collections
            // name. Any other index takes its id and name from collections at that position.
            final String collection = selectedIndex == 0 ? "all" :  collections.get(selectedIndex).CollectionId;
            final String collectionName = selectedIndex == 0 ? activity.getString(R.string.collection_all) : collections.get(selectedIndex).Name;
            final boolean dupe = RouteRepository.hasStopCollectionInSet(stop, collection);
            // Toasts and the listener need the main thread, so the result of the background check
            // is posted to the main looper.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (dupe) {
                    Toast.makeText(activity, activity.getString(R.string.stop_duplicate, collectionName), Toast.LENGTH_SHORT).show();
                } else {
                    // The collection id is set only on the non-duplicate path, just before saving.
                    stop.collectionId = collection;
                    stop.save();
                    CollectionSyncHelper.autoBackup(activity);
                    Toast.makeText(activity, activity.getString(R.string.precious_stop_success, collectionName), Toast.LENGTH_SHORT).show();
                    onCollectedListener.onCollected(stop);
                }
                // Logged on both paths, whether or not the stop was a duplicate.
                Analytics.logEvent("CollectBusStop", "Clicked", "Button", "Done", null);
            });
        }).start();
    }

    /**
     * Skips the list and saves straight into index 0, the "all" group.
     */
    public static void collectStop(Activity activity, BusStopCollectionModel stop, CollectListener listener) {
        onCollectedListener = listener;
        // isV2 stays true only if it was already true and the area passes isV2Area; true with a
        // non-V2 area becomes false.
        stop.isV2 = stop.isV2 && AreaUtil.isV2Area(stop.area);
        selectedStop = stop;
        selectedIndex = 0;
        saveStop(activity);
    }

    public static void showAddDialog(Activity activity) {
        showAddCollectionDialog(activity);
    }

    public static void showAddCollectionDialog(Activity activity) {
        if (dialog != null) {
            dialog.dismiss();
        }
        ThemeHelper.ThemeStyle themeStyle = ThemeHelper.getThemeStyle(activity);
        // Wraps the activity in the dialog theme so the inflated input matches the dialog's style.
        View view = View.inflate(new ContextThemeWrapper(activity, themeStyle.getAlertDialogStyle()), R.layout.dialog_bus_add, null);
        EditText editText = view.findViewById(R.id.editText);
        AlertDialog dialogBuilder = new AlertDialog.Builder(activity, themeStyle.getAlertDialogStyle())
                .setView(view)
                .setTitle(R.string.collection_add)
                .setPositiveButton(R.string.confirm, null)
                .setNegativeButton(R.string.cancel, (dialog, which) -> Analytics.logEvent("CollectBusStop", "Clicked", "Button", "Cancel", null))
                .create();
        if (null != dialogBuilder.getWindow()) {
            dialogBuilder.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        AppUtils.showDialogFullscreen(activity, dialogBuilder);
        // getButton only returns the button after the dialog is shown, so this must follow
        // showDialogFullscreen.
        Button positive = dialogBuilder.getButton(DialogInterface.BUTTON_POSITIVE);

        // Disabled until the text watcher sees at least one character.
        positive.setEnabled(false);
        positive.setOnClickListener(v -> {
            BusCollectionModel collection = new BusCollectionModel();
            collection.Name = editText.getText().toString();

            // Relies on BusCollectionModel's equality, with only Name set at this point.
            if (collections.contains(collection)) {
                Toast.makeText(activity, R.string.collection_duplicate, Toast.LENGTH_SHORT).show();
            } else {
                collection.CollectionId = UUID.randomUUID().toString();
                dialogBuilder.dismiss();
                collections.add(collection);
                collection.save();
                Toast.makeText(activity, activity.getString(R.string.collection_add_success, collection.Name), Toast.LENGTH_SHORT).show();
                // The new collection is last, so with 3 existing collections it lands at index 3,
                // which is selected before the stop is saved into it.
                selectedIndex = collections.size() - 1;
                saveStop(activity);
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Tracks the current length, so clearing the field disables the button again.
                positive.setEnabled(editText.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public static void showSortDialog(Activity activity, BusStopCollectionModel stop, CollectListener collectListener) {
        onCollectedListener = collectListener;
        stop.isV2 = stop.isV2 && AreaUtil.isV2Area(stop.area);
        selectedStop = stop;
        selectedIndex = 0;
        // Reloads from the database, replacing whatever the in-memory list held.
        List<BusCollectionModel> all = LitePal.findAll(BusCollectionModel.class);
        collections.clear();
        collections.addAll(all);
        View view = View.inflate(activity, R.layout.dialog_bus_sort, null);
        View topDivider = view.findViewById(R.id.view_top_divider);
        View bottomDivider = view.findViewById(R.id.view_bottom_divider);
        ThemeHelper.ThemeStyle themeStyle = ThemeHelper.getThemeStyle(activity);
        dialog = new AlertDialog.Builder(activity, themeStyle.getAlertDialogStyle())
                .setView(view)
                .setTitle(R.string.precious_title)
                .setPositiveButton(R.string.confirm, (dialog1, which) -> saveStop(activity))
                .setNegativeButton(R.string.cancel, (dialog1, which) -> Analytics.logEvent("CollectBusStop", "Clicked", "Button", "Cancel", null))
                .create();

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        CollectionAdapter adapter = new CollectionAdapter(activity);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new NpaLinearLayoutManager(activity));
        // Tints the overscroll glow with the theme's gradient color.
        recyclerView.setEdgeEffectFactory(new RecyclerView.EdgeEffectFactory() {
            @Override
            public EdgeEffect createEdgeEffect(RecyclerView view, int direction) {
                EdgeEffect edgeEffect = new EdgeEffect(activity);
                edgeEffect.setColor(ThemeHelper.getThemeStyle(activity).getGradientColor0());
                return edgeEffect;
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (linearLayoutManager == null) {
                    return;
                }
                int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                int firstCompletelyVisiblePosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                int lastCompletelyVisiblePosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                // Counts the trailing Add row, so with 3 collections the item count is 4 and this
                // is 3.
                int maxItemPosition = linearLayoutManager.getItemCount() - 1;
                // The bottom divider hides only when the Add row is the last visible item and is
                // fully visible.
                if (lastVisibleItemPosition == lastCompletelyVisiblePosition && lastVisibleItemPosition == maxItemPosition) {
                    bottomDivider.setVisibility(View.GONE);
                } else {
                    bottomDivider.setVisibility(View.VISIBLE);
                }
                // The top divider hides only when item 0 is the first visible item and is fully
                // visible.
                if (firstVisibleItemPosition == firstCompletelyVisiblePosition && firstVisibleItemPosition == 0) {
                    topDivider.setVisibility(View.GONE);
                } else {
                    topDivider.setVisibility(View.VISIBLE);
                }
            }
        });
        AppUtils.showDialogFullscreen(activity, dialog);
    }

    /**
     * Shows one row per collection, followed by one Add row at the end.
     */
    public static class CollectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * View type ids; any type other than itemType gets the Add row.
         */
        public int itemType = 1;
        public int addType = 2;
        public Activity activity;

        public CollectionAdapter(Activity activity) {
            this.activity = activity;
        }

        @Override
        public int getItemCount() {
            return FavoriteUtil.getCollections().size() + 1; //+1 for the additional "Add" item
        }

        @Override
        public int getItemViewType(int position) {
            // With n collections, only position n reaches this branch and returns the Add type.
            if (position >= FavoriteUtil.getCollections().size()) {
                return addType;
            }
            return itemType;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int type = getItemViewType(position);
            if (type == itemType) {
                CollectionViewHolder holder1 = (CollectionViewHolder) holder;
                CollectionViewHolder.getNameView(holder1).setText(((BusCollectionModel) (FavoriteUtil.getCollections().get(position))).Name);
                // The row is checked only when its position equals the shared selectedIndex.
                CollectionViewHolder.getNameView(holder1).setChecked(position == FavoriteUtil.getSelectedIndex());
                // ColorStateList uses the first spec that matches, so the checked state must come
                // before the empty spec, which matches every state.
                int[][] states = new int[][]{
                        new int[]{android.R.attr.state_checked}, // checked
                        new int[]{} // default
                };

                int[] colors = new int[]{
                        ThemeHelper.getThemeStyle(activity).getGradientColor0(),
                        ContextCompat.getColor(activity, R.color.grey_600)
                };
                ColorStateList colorStateList = new ColorStateList(states, colors);
                CollectionViewHolder.getNameView(holder1).setCheckMarkTintList(colorStateList);
            } else if (type == addType) {
                AddViewHolder holder1 = (AddViewHolder) holder;
                holder1.icon.setImageDrawable(AppUtils.getTintedDrawable(activity, R.drawable.ic_add_24dp, ThemeHelper.getThemeStyle(activity).getGradientColor0()));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == itemType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stop_precious, parent, false);
                return new CollectionViewHolder(view);
            }
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stop_precious_add, parent, false);
            return new AddViewHolder(view);
        }

        public class CollectionViewHolder extends RecyclerView.ViewHolder {

            public CheckedTextView nameView;
            public FrameLayout container;

            public CollectionViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.textView_collection);
                // The text view ignores clicks so that taps reach the container's listener.
                nameView.setClickable(false);
                nameView.setFocusable(false);
                container = itemView.findViewById(R.id.view_container);
                container.setOnClickListener(this::onItemClick);
            }

            private void onItemClick(View v) {
                int position = getAdapterPosition();
                // NO_POSITION comes back while the row is being laid out or removed, so the click
                // is ignored.
                if (position == RecyclerView.NO_POSITION) return;

                // Rebinds the previously selected row so it shows as unchecked; the bounds check
                // skips an index outside the current item count.
                if (FavoriteUtil.getSelectedIndex() >= 0 && FavoriteUtil.getSelectedIndex() < getItemCount()) {
                    notifyItemChanged(FavoriteUtil.getSelectedIndex());
                }
                // The new row is checked directly instead of being rebound, and its position
                // becomes the shared selection used by saveStop.
                FavoriteUtil.setSelectedIndex(position);
                nameView.setChecked(true);
            }

            public static CheckedTextView getNameView(CollectionViewHolder holder) {
                return holder.nameView;
            }
        }

        public class AddViewHolder extends RecyclerView.ViewHolder {

            public ImageView icon;

            public AddViewHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.imageView);
                itemView.setOnClickListener(this::onAddClick);
            }

            private void onAddClick(View v) {
                // Opens the add-collection dialog, which dismisses this list dialog.
                FavoriteUtil.showAddDialog(activity);
            }
        }

    }

}
