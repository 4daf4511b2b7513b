/*
 * Runs the app's home screen: a tabbed pager, a route search bar with suggestions and a custom
 * keyboard, a weather or news header, and a Bluetooth scan that looks up a passing vehicle's
 * route. Page zero is the nearby page, and page n shows collections.get(n - 1), so the pager
 * adapter, the menus and the add, rename, sort and remove dialogs all convert between page and
 * list index by one. Typed text goes to searchRoutes, whose asynchronous result fills the
 * suggestion adapter only if that query is still in the box. Picking a suggestion or submitting
 * opens a route or result activity, and the search text is cleared on return. onCreateView keeps
 * its binding so that a recreated view skips setup in onViewCreated, and most asynchronous
 * callbacks check isAdded before touching views.
 */
package eldevik.busplus;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EdgeEffect;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import eldevik.busplus.activity.IntroActivity;
import eldevik.busplus.activity.MainActivity;
import eldevik.busplus.activity.SearchResultActivity;
import eldevik.busplus.activity.SubscribeActivity;
import eldevik.busplus.activity.TimelineActivity;
import eldevik.busplus.activity.WidgetSettingActivity;
import eldevik.busplus.libs.NpaLinearLayoutManager;
import eldevik.busplus.models.BikeCollectionModel;
import eldevik.busplus.models.BusCollectionModel;
import eldevik.busplus.models.BusRouteModel;
import eldevik.busplus.models.BusStopCollectionModel;
import eldevik.busplus.models.BusStopWidgetModel;
import eldevik.busplus.models.RouteChangedModel;
import eldevik.busplus.models.SuggestionModel;
import eldevik.busplus.widget.BikeWidgetProvider;
import eldevik.busplus.widget.BusWidgetProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

import org.litepal.LitePal;

/**
 * Acts as the popup menu listener for the search menu. Its public fields are shared with its inner
 * adapters and with the dialog lambdas, which read and replace collections, sortCollections and
 * pagerAdapter directly.
 */
public class HomeFragment extends BaseFragment2 implements PopupMenu.OnMenuItemClickListener {
    /**
     * Set in onAttach by casting the host context, so this fragment can only be attached to a
     * MainActivity; any other host throws ClassCastException there.
     */
    public MainActivity activity;
    /**
     * Survives view destruction on purpose: when onCreateView finds it non-null, it returns the
     * old root instead of inflating again, and onViewCreated then skips all setup.
     */
    public HomeFragmentBinding binding;
    public SearchBarBinding searchBinding;
    public RouteSearchBinding routeBinding;
    public BusPanelBinding keyboardBinding;
    /**
     * Only meaningful while the sort dialog is open; the rename and add row handlers dismiss it
     * before opening their own dialogs so two dialogs never stack.
     */
    public AlertDialog sortDialog;
    public CollectionAdapter sortAdapter;
    public AppBarStateListener appBarListener;
    public DrawerArrowDrawable navIconDrawable;
    /**
     * Created from the search EditText in setupSearchBar; the custom keyboard commits and deletes
     * text through it, which also fires the search TextWatcher.
     */
    public InputConnection inputConnection;
    public SuggestionAdapter suggestionAdapter;
    public CollectionPagerAdapter pagerAdapter;
    /**
     * Mirrors the BusCollectionModel table in database order. Entry 0 is the built-in collection
     * with id "all", and index i backs pager page i + 1.
     */
    public List<BusCollectionModel> collections;
    /**
     * Working copy used by the sort dialog: the same model objects as collections plus one
     * trailing unsaved "add" entry, which is never dragged and is dropped on confirm.
     */
    public List<BusCollectionModel> sortCollections;
    public BottomSheetBehavior<View> bottomSheet;
    /**
     * Area mask ids used to limit route search, persisted as JSON under pref_search_filter by
     * saveAreaMask and read back in loadSearchFilter.
     */
    public List<String> searchFilter = new ArrayList<>();
    public NativeAd nativeAd;
    /**
     * Set while a native ad request is in flight so that repeated search-bar openings or ad clicks
     * start at most one request at a time.
     */
    public boolean adLoading;
    public FusedLocationProviderClient locationClient;
    /**
     * Filled asynchronously by geocoding the device location; stays null until then, in which case
     * searches keep the default area order and pass a null area to the result screen.
     */
    public String areaId;
    /**
     * The style last applied to the views; onResume compares the current style with it and
     * recolors only when they differ.
     */
    public ThemeHelper.ThemeStyle theme;
    /**
     * True once onCreateView has handed back an existing binding, telling onViewCreated that
     * listeners and adapters are already in place.
     */
    public boolean viewReused;
    /**
     * Receives results of the Bluetooth scan started by checkArrivalNotice. While the fragment is
     * detached, each callback only restarts the scan and handles no result.
     */
    public final BluetoothCallback bluetoothCallback = new BluetoothCallback() {
        @Override
        public void onScanResult(final int callbackType, final BluetoothDeviceWrapper result) {
            if (!isAdded()) {
                ArrivalNoticeHelper.restartScan();
                return;
            }

            final BluetoothDevice device = result.getDevice();
            // parseCarNumber yields an empty value for devices that are not vehicles; only devices
            // with a car number lead to a route lookup.
            final String car = ArrivalNoticeHelper.parseCarNumber(device);
            if (!TextUtils.isEmpty(car)) {
                handleBluetoothDevice(device, car);
            }
        }

        @Override
        public void onBatchScanResults(final List<BluetoothDeviceWrapper> result) {
            if (!isAdded()) {
                ArrivalNoticeHelper.restartScan();
                return;
            }

            // In a batch, only the first device that carries a car number is handled, and the loop
            // stops there, so one batch causes at most one route lookup.
            for (BluetoothDeviceWrapper deviceWrapper : result) {
                final BluetoothDevice device = deviceWrapper.getDevice();
                final String car = ArrivalNoticeHelper.parseCarNumber(device);
                if (!TextUtils.isEmpty(car)) {
                    handleBluetoothDevice(device, car);
                    break;
                }
            }
        }

        @Override
        public void onScanFailed(final int errorCode) {
            // A failed scan is not reported to the user; the helper is simply asked to restart
            // scanning.
            ArrivalNoticeHelper.restartScan();
        }
    };

    /**
     * Replaced by each non-empty query in searchRoutes; holding it in a field keeps the newest
     * callback reachable while its task runs.
     */
    public SearchResultCallback suggestionCallback;
    /**
     * Maps pager pages to fragments: page 0 is always the nearby page, every later page is a stop
     * collection fragment built from the shared collections list.
     */
    public class CollectionPagerAdapter extends FragmentPagerAdapter {
        public Fragment currentFragment;

        public CollectionPagerAdapter(FragmentManager fragmentManager, int behavior) {
            super(fragmentManager, behavior);
        }

        @Override
        public int getCount() {
            // One page more than there are collections, for the nearby page; with an empty list
            // the pager still shows that one page.
            return collections.size() + 1;
        }

        @Override
        public Fragment getItem(final int position) {
            if (position == 0) {
                return new NearbyFragment();
            }

            StopCollectionFragment fragment = new StopCollectionFragment();
            // The fragment receives the collection id of entry position - 1 and its own page
            // position, so page 1 shows collection 0, the "all" collection.
            return fragment.newInstance(collections.get(position - 1).CollectionId, position);
        }

        @Override
        public Parcelable saveState() {
            // No adapter state is handed to the pager for saving, so the pager has nothing of this
            // adapter's to restore from a saved state.
            return null;
        }

        @Override
        public int getItemPosition(final Object object) {
            // Keep the nearby page, recreate the collection pages
            if (object instanceof NearbyFragment) {
                return -1;
            }
            // Returning POSITION_NONE for every collection page makes notifyDataSetChanged after
            // an add, rename, sort or remove rebuild those pages from the current list rather than
            // keep stale ones.
            return -2;
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            if (position == 0) {
                // Page 1 is titled from a string resource instead of the stored name;
                // loadCollections also rewrites the stored name of entry 0 to this same string.
                return getString(R.string.collection_recommended);
            } else if (position == 1) {
                return getString(R.string.collection_all);
            }
            return collections.get(position - 1).Name;
        }

        /**
         * Returns the page fragment the pager last made primary, or null before the pager has set
         * one; menu actions use it to reach the visible collection page.
         */
        public final Fragment getCurrentFragment() {
            return currentFragment;
        }

        @Override
        public void setPrimaryItem(final ViewGroup container, final int position, final Object object) {
            // setPrimaryItem runs on every pager layout pass, so the field is only reassigned when
            // the primary page actually changes.
            if (getCurrentFragment() != object) {
                this.currentFragment = (Fragment) object;
            }
            super.setPrimaryItem(container, position, object);
        }
    }

    /**
     * Drag-only reordering for the sort dialog. It moves entries in sortCollections, and keeps the
     * first row (the "all" collection) and the last row (the add entry) fixed.
     */
    public class CollectionDragCallback extends ItemTouchHelper.Callback {
        public MaterialCardView draggedCard;

        public CollectionDragCallback() {
        }

        @Override
        public void onSelectedChanged(final RecyclerView.ViewHolder viewHolder, final int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            // 2: dragging, 0: idle
            if (actionState == 2 && viewHolder != null) {
                // The row is marked dragged so the card shows its lifted look; it is remembered so
                // the idle callback can clear the same card even after the holder has been
                // rebound.
                this.draggedCard = (MaterialCardView) viewHolder.itemView;
                this.draggedCard.setDragged(true);
            } else if (actionState == 0 && this.draggedCard != null) {
                this.draggedCard.setDragged(false);
                this.draggedCard = null;
            }
        }

        @Override
        public int getMovementFlags(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder) {
            final int position = viewHolder.getAdapterPosition();

            // The first and last rows get no movement flags at all. With three collections,
            // sortCollections has four entries and only positions 1 and 2 can be picked up.
            if (position == 0 || position == (sortCollections.size() - 1)) {
                return ItemTouchHelper.Callback.makeMovementFlags(0, 0);
            }
            // Drag up and down
            return ItemTouchHelper.Callback.makeMovementFlags(3, 0);
        }

        @Override
        public boolean onMove(final RecyclerView recyclerView, final RecyclerView.ViewHolder source, final RecyclerView.ViewHolder target) {
            final int from = source.getAdapterPosition();
            final int to = target.getAdapterPosition();

            // A drop onto the first or last row is refused, so nothing can be moved above the
            // "all" collection or below the add entry.
            if (to == 0 || to == (sortCollections.size() - 1)) {
                return false;
            } else {
                // The list and the adapter are updated together, so adapter positions keep
                // matching sortCollections while the drag continues.
                Collections.swap(sortCollections, from, to);
                sortAdapter.notifyItemMoved(from, to);
                return true;
            }
        }

        @Override
        public void onSwiped(final RecyclerView.ViewHolder viewHolder, final int direction) {
        }
    }

    /**
     * Lists sortCollections in the sort dialog. Middle rows have a drag handle and a rename
     * button, the first row has neither, and the last row shows an add icon and opens the add
     * dialog.
     */
    public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.CollectionViewHolder> {
        public final ItemTouchHelper touchHelper;

        public class CollectionViewHolder extends RecyclerView.ViewHolder {
            public final TextView titleView;
            public final ImageView iconView;
            public final ImageView renameView;

            @SuppressLint("ClickableViewAccessibility")
            public CollectionViewHolder(final View rootView) {
                super(rootView);

                this.titleView = rootView.findViewById(R.id.textView);
                this.iconView = rootView.findViewById(R.id.imageView);
                this.renameView = rootView.findViewById(R.id.renameImageView);
                this.renameView.setOnClickListener(this::onRenameClick);
                this.iconView.setOnTouchListener(this::onIconTouch);
            }

            private void onRenameClick(final View v) {
                // Renaming is offered only for middle rows; the sort dialog is closed first and
                // the position is read against sortCollections, which rename uses to find the
                // collection.
                if (getAdapterPosition() > 0 && getAdapterPosition() < getItemCount() - 1) {
                    AppUtils.dismissSafely(sortDialog);
                    showRenameDialog(getAdapterPosition());
                }
            }

            /**
             * Dragging starts only from a touch-down on the handle icon, not from a long press on
             * the row; returning true consumes the down event so the drag helper takes the
             * gesture.
             */
            private boolean onIconTouch(final View v, final MotionEvent event) {
                if (getAdapterPosition() > 0 && getAdapterPosition() < getItemCount() - 1) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        touchHelper.startDrag(this);
                        return true;
                    }
                }
                return false;
            }
        }

        public CollectionAdapter(final ItemTouchHelper touchHelper) {
            this.touchHelper = touchHelper;

            // Stable ids let the RecyclerView follow each row across notifyItemMoved; the ids are
            // hash codes of the model objects held in sortCollections.
            setHasStableIds(true);
        }

        @Override
        public CollectionViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            final View itemView = inflater.inflate(R.layout.item_bus_collection, parent, false);
            return new CollectionViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final CollectionViewHolder holder, final int position) {
            holder.titleView.setText(sortCollections.get(position).Name);

            // The first row shows no icon; the last row shows the add icon in the theme color, and
            // every other row shows the drag handle.
            holder.iconView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            if (position == getItemCount() - 1) {
                holder.iconView.setImageDrawable(AppUtils.getTintedDrawable(holder.itemView.getContext(), R.drawable.ic_add_24dp, ThemeHelper.getThemeStyle(holder.itemView.getContext()).getGradientColor0()));
            } else {
                holder.iconView.setImageResource(R.drawable.ic_drag_handle_grey_24dp);
            }
            holder.iconView.setFocusable(false);
            holder.iconView.setClickable(false);

            // The rename button is shown on middle rows only, matching the position check in
            // onRenameClick.
            holder.renameView.setVisibility(position != 0 && position != getItemCount() - 1 ? View.VISIBLE : View.GONE);

            if (position == getItemCount() - 1) {
                // Rows are recycled, so the click listener is cleared on every row except the
                // last; without that, a recycled add row would keep opening the add dialog.
                holder.itemView.setOnClickListener(this::onAddClick);
            } else {
                holder.itemView.setOnClickListener(null);
            }
        }

        private void onAddClick(final View v) {
            AppUtils.dismissSafely(sortDialog);
            showAddCollectionDialog();
        }

        @Override
        public int getItemCount() {
            return sortCollections.size();
        }

        @Override
        public long getItemId(final int position) {
            // The row id is the hash code of the model at that position, not a database id; the
            // unsaved add entry gets one as well.
            return sortCollections.get(position).hashCode();
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        this.activity = (MainActivity) context;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the view exists; loadSearchFilter also loads collections, which
        // setupMainLayout needs for the page count and offscreen limit.
        loadSearchFilter();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (binding != null) {
            viewReused = true;
            // A view can have only one parent, so the kept root is detached from the previous
            // container before being returned; adding it to the new container would otherwise
            // throw IllegalStateException.
            if (binding.getRoot().getParent() != null) {
                ((ViewGroup) binding.getRoot().getParent()).removeView(binding.getRoot());
            }
            return binding.getRoot();
        }

        this.binding = HomeFragmentBinding.inflate(inflater, container, false);
        this.searchBinding = binding.searchBar;
        this.routeBinding = binding.routeSearch;
        this.keyboardBinding = binding.keyboardPanel;
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        // Any exception from restarting the scan is swallowed so that destroy always reaches
        // super.onDestroy.
        try {
            ArrivalNoticeHelper.restartScan();
        } catch (Exception ignored) {

        }
        super.onDestroy();
    }

    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        // Collection sort and remove act on the whole list, while the stop items act on the
        // visible collection page; each handled item returns true to consume the click.
        if (item.getItemId() == R.id.collection_sort) {
            Analytics2.logAction(context, "menu", "collection sort");
            showSortCollectionDialog();
            return true;
        } else if (item.getItemId() == R.id.collection_remove) {
            Analytics2.logAction(context, "menu", "collection remove");
            showRemoveCollectionDialog();
            return true;
        } else if (item.getItemId() == R.id.stop_sort) {
            Analytics2.logAction(context, "menu", "stop sort");
            // Stop sort and stop remove do nothing when the visible page is not a collection page,
            // such as the nearby page.
            if (pagerAdapter.getCurrentFragment() instanceof StopCollectionFragment) {
                ((StopCollectionFragment) pagerAdapter.getCurrentFragment()).showSortDialog();
            }
            return true;
        } else if (item.getItemId() == R.id.stop_remove) {
            Analytics2.logAction(context, "menu", "stop remove");
            if (pagerAdapter.getCurrentFragment() instanceof StopCollectionFragment) {
                ((StopCollectionFragment) pagerAdapter.getCurrentFragment()).showRemoveDialog();
            }
            return true;
        } else if (item.getItemId() == R.id.stop_auto_sort) {
            Analytics2.logAction(context, "menu", "stop auto sort");
            // The current page minus one gives the collection entry; this menu is only shown while
            // a collection page is visible.
            final BusCollectionModel collection = collections.get(getCurrentPage() - 1);
            // Each collection has its own auto-sort flag, keyed by its collection id; the dialog
            // offers to flip it for all collections or just this one.
            final boolean sort = PrefUtil.getBoolean(context, "pref_stop_collection_sort_" + collection.CollectionId, false);
            new AlertDialog.Builder(context, theme.getAlertDialogStyle())
                    .setTitle(sort ? R.string.menu_normal_sort : R.string.menu_auto_sort)
                    .setItems(new String[] {getString(R.string.sort_all), getString(R.string.sort_single, collection.Name)}, (d, index) -> {
                        // For "all", the global flag and every per-collection flag are set to the
                        // inverse of the current collection's flag. If this collection is unsorted
                        // (false), every collection becomes auto-sorted (true), and every loaded
                        // collection fragment switches mode.
                        if (index == 0) {
                            PrefUtil.putBoolean(context,"pref_stop_collection_sort", !sort);
                            for (final BusCollectionModel model: collections) {
                                PrefUtil.putBoolean(context,"pref_stop_collection_sort_" + model.CollectionId, !sort);
                            }

                            final List<Fragment> fragments = getChildFragmentManager().getFragments();
                            for (final Fragment fragment: fragments) {
                                if (fragment instanceof StopCollectionFragment) {
                                    ((StopCollectionFragment) fragment).setSortMode(!sort);
                                }
                            }

                            Toast.makeText(context, getString(R.string.sort_all_hint), Toast.LENGTH_SHORT).show();
                        } else {
                            // Choosing a single collection clears the global flag, because
                            // loadCollections forces every per-collection flag to true whenever
                            // the global flag is set; leaving it on would undo this single change
                            // on the next load.
                            PrefUtil.putBoolean(context, "pref_stop_collection_sort", false);
                            PrefUtil.putBoolean(context,"pref_stop_collection_sort_" + collection.CollectionId, !sort);
                            if (pagerAdapter != null && pagerAdapter.getCurrentFragment() instanceof StopCollectionFragment) {
                                ((StopCollectionFragment) pagerAdapter.getCurrentFragment()).setSortMode(!sort);
                            }
                            Toast.makeText(context, getString(R.string.sort_single_hint, collection.Name), Toast.LENGTH_SHORT).show();
                        }
                    }).show();
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        // The search spinner is reset here because a search result may arrive after the fragment
        // pauses; location updates started by loadLocation are stopped too.
        searchBinding.searchIconView.setVisibility(View.VISIBLE);
        searchBinding.progressBar.setVisibility(View.GONE);

        if (locationClient != null) {
            LocationHelper.stopLocationUpdates(locationClient);
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getCurrentPage() == 0) {
            Analytics2.logScreen(context, "Recommended Screen");
        } else {
            Analytics2.logScreen(context, "Collections Screen");
        }

        // Weather is only fetched while the weather text still shows the default placeholder, so a
        // header filled by an earlier call is not fetched again on each resume.
        if (binding.weatherTextView.getText().toString().equals(getString(R.string.weather_default))) {
            loadWeather();
        }

        AppUtils.setLightStatusBar(activity, false);

        ThemeHelper.ThemeStyle newStyle = ThemeHelper.getThemeStyle(context);
        // Theme colors are reapplied only when the style differs from the one last applied, for
        // example after it was changed on another screen.
        if (!newStyle.equals(theme)) {
            theme = newStyle;

            binding.appBarLayout.setBackground(theme.createGradientDrawable());

            AppUtils.setEdgeGlowColor(binding.viewPager, theme.getGradientColor0());
            AppUtils.setEdgeGlowColor(binding.tabLayout, theme.getGradientColor0());
            AppUtils.setEdgeGlowColor(keyboardBinding.overflowScroll, theme.getGradientColor0());

            Drawable textCursor = null;

            try {
                // getTextCursorDrawable exists only from API 29, so older devices skip the cursor
                // tint; NoSuchMethodError is caught so a missing method cannot crash the resume.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    textCursor = searchBinding.searchEditText.getTextCursorDrawable();
                }
                if (textCursor != null) {
                    DrawableCompat.setTint(textCursor, theme.getGradientColor0());
                }
            } catch (NoSuchMethodError ignored) {}

            searchBinding.progressBar.getIndeterminateDrawable().setColorFilter(theme.getGradientColor0(), PorterDuff.Mode.SRC_IN);
        }

        // If the stored collection count no longer matches the list, another screen has added or
        // removed collections, so the pager is rebuilt without changing the selected page.
        if (collections != null && LitePal.count(BusCollectionModel.class) != collections.size()) {
            refreshCollections(false);
        }

        binding.notificationImageView.setVisibility(View.GONE);

        // The subscribe button is shown only on the nearby page and only when ads are enabled; the
        // menu button is shown only on collection pages. The same rule is repeated on tab change
        // and when the search bar closes.
        searchBinding.subscribeView.setVisibility(getCurrentPage() == 0 && NativeAdHelper.isAdEnabled(getContext()) ? View.VISIBLE : View.GONE);
        searchBinding.menuView.setVisibility(getCurrentPage() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A reused view already has its listeners, adapters and intros set up, so running setup
        // again would attach them twice.
        if (viewReused) {
            return;
        }

        // The theme must be read before setupMainLayout, which colors views with it.
        this.theme = ThemeHelper.getThemeStyle(context);

        setupMainLayout();
        // The sign-up intro is only tried when the widget intro did not show a dialog, so at most
        // one of these prompts appears on one start.
        if (!showWidgetIntroIfNeeded()) {
            showSignUpIntro();
        }
        setupKeyboardHint();
        checkRouteUpdate();
        showIntroIfNeeded();
        checkArrivalNotice(false);
    }

    /**
     * Page 0 is the nearby page; any other value p refers to collections.get(p - 1).
     */
    public int getCurrentPage() {
        return binding.viewPager.getCurrentItem();
    }

    @Override
    public void onTabReselected(final boolean selectFirst) {
        // Reselecting the home tab can also jump back to the nearby page; either way, each child
        // page gets the event so it can scroll to its top.
        if (selectFirst) {
            binding.viewPager.setCurrentItem(0, true);
        }

        // The offscreen limit set in setupMainLayout covers every page, so every created page
        // fragment is in this list, not just the visible one.
        final List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (final Fragment fragment : fragments) {
            if (fragment instanceof NearbyFragment) {
                ((NearbyFragment) fragment).onTabReselected(selectFirst);
            } else if (fragment instanceof StopCollectionFragment) {
                ((StopCollectionFragment) fragment).scrollToTop(selectFirst);
            }
        }
    }

    public void resetFragmentsState() {
        final List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (final Fragment fragment : fragments) {
            if (fragment instanceof StopCollectionFragment) {
                ((StopCollectionFragment) fragment).reloadCollection(3);
            } else if (fragment instanceof NearbyFragment) {
                ((NearbyFragment) fragment).refresh();
            }
        }
    }

    public void collapseCollectionFragment(final String collectionId) {
        final List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (final Fragment fragment : fragments) {
            // Only collection pages are checked; the first page whose collection id matches is
            // reloaded and the search stops, so at most one page is reloaded.
            if (!(fragment instanceof StopCollectionFragment)) {
                continue;
            }

            final StopCollectionFragment collectionFragment = (StopCollectionFragment) fragment;
            if (collectionFragment.getCollectionId().equals(collectionId)) {
                collectionFragment.reloadCollection(3);
                break;
            }
        }
    }

    public boolean isCurrentCollection(final String collectionId) {
        final int position = getCurrentPage();
        // Pages outside 1..collections.size(), including the nearby page 0, never count as showing
        // a collection.
        if (position <= 0 || position > collections.size()) {
            return false;
        }

        return collections.get(position - 1).CollectionId.equals(collectionId);
    }

    @Override
    public boolean onBackPressed() {
        // Handle close keyboard / route page
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            // Back first closes the custom keyboard sheet; a second back, with the sheet hidden,
            // closes the search panel; only then is back passed on.
            bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            return true;
        } else if (routeBinding.suggestionPanel.getVisibility() == View.VISIBLE) {
            hideSearchBar();
            return true;
        }

        return super.onBackPressed();
    }

    /**
     * Moves a used suggestion to the front and keeps at most seven. With stored [A, B, C] and
     * model B: B is at index 1, adding it at 0 gives [B, A, B, C], and removing index 2 gives [B,
     * A, C]. contains and indexOf rely on SuggestionModel equality.
     */
    public final void saveSuggestion(final SuggestionModel model) {
        final List<SuggestionModel> suggests = SuggestionStore.getAll(context);

        if (!suggests.contains(model)) {
            // New item, add into first index
            suggests.add(0, model);
        } else {
            // Move item into first index
            final int index = suggests.indexOf(model);
            suggests.add(0, model);
            suggests.remove(index + 1);
        }

        // A view of at most the first seven entries; a list of three stays whole.
        final List<SuggestionModel> newSuggests = suggests.subList(0, Math.min(suggests.size(), 7));

        // The whole table is cleared and rewritten as new model objects in list order, so the
        // stored order becomes the new recency order.
        LitePal.deleteAll(SuggestionModel.class);
        for (final SuggestionModel m : newSuggests) {
            final SuggestionModel saveModel = new SuggestionModel();
            saveModel.clone(m);
            saveModel.save();
        }
    }

    /**
     * Works in two phases. With scanning false, it registers the messaging token and, on success,
     * posts a call back with scanning true on the main thread, which starts the Bluetooth scan.
     * Both phases first require no stored unavailability message, Bluetooth LE support, an enabled
     * adapter and, from Android 6, fine location permission with location turned on.
     */
    public final void checkArrivalNotice(final boolean scanning) {
        // A stored unavailability message switches the whole feature off; neither the token nor
        // the scan is attempted.
        if (!TextUtils.isEmpty(PrefUtil.getString(context, "pref_arrival_notice_unavailable_message", null))) {
            return;
        }

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!AppUtils.hasBluetoothLe(context) || adapter == null || !adapter.isEnabled()) {
            return;
        }
        // Android 6 or above need access fine location permission
        if (AppUtils.isApiLevelAtLeast(Build.VERSION_CODES.M) && (!PermissionHelper.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) || !LocationHelper.isLocationEnabled(context))) {
            return;
        }

        if (!scanning) {
            fetchFcmToken(new ArrivalAddCallback() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    if (!isAdded()) {
                        return;
                    }
                    // The recheck is posted to the main looper, and isAdded is checked first, so
                    // the scan starts only while the fragment is still attached.
                    new Handler(Looper.getMainLooper()).post(this::recheckArrivalNotice);
                }

                private void recheckArrivalNotice() {
                    checkArrivalNotice(true);
                }
            });
        } else {
            final BluetoothScanner scanner = BluetoothScanner.getInstance();
            final ScanSettings settings = new ScanSettings.Builder()
                    .setScanMode(2)
                    .setCallbackType(2)
                    .setUseHardwareBatchingIfSupported(false)
                    .build();

            // Any running scan is stopped before starting, so the shared scanner does not run two
            // scans that both report to this callback.
            scanner.stop();
            // Passing null as the filter list means the scan applies no filter; devices are sorted
            // out afterwards by their parsed car number.
            scanner.start(null, settings, bluetoothCallback);

            // The scan is handed back to the helper's restart after three seconds. This Handler
            // uses the calling thread's looper, which here is the main looper that posted the
            // recheck.
            new Handler().postDelayed(ArrivalNoticeHelper::restartScan, 3000);
        }
    }

    public final void fetchFcmToken(final ArrivalAddCallback callback) {
        // Fetching the token is asynchronous; the completion listener may run after the fragment
        // has been detached, which registerFcmToken checks.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> registerFcmToken(callback, task));
    }

    private void registerFcmToken(final ArrivalAddCallback callback, final Task<String> task) {
        if (!isAdded()) {
            return;
        }

        // The token is sent to the server only when the task succeeded with a non-null result;
        // otherwise the callback's failure path runs and no scan is started.
        if (task.isSuccessful() && task.getResult() != null) {
            final String token = (String) task.getResult();
            TrainApi.registerToken(context, token, callback);
        } else {
            callback.onFailure();
        }
    }

    /**
     * Looks up the route that the detected vehicle is running. On a result, and on the main
     * thread, it sets the helper's search info and an arrival listener, then passes the device to
     * the helper. When an arrival is reported, the route is loaded and its timeline opens at the
     * reported direction and stop.
     */
    public final void handleBluetoothDevice(final BluetoothDevice device, final String car) {
        // Search car detail
        TrainApi.getRouteByCar(context, car, new CarRouteCallback() {
            @Override
            public void onRoute(final BusRouteModel route) {
                super.onRoute(route);
                if (!isAdded()) {
                    return;
                }

                new Handler(Looper.getMainLooper()).post(() -> showArrival(route, device));
            }

            private void showArrival(final BusRouteModel route, final BluetoothDevice device) {
                if (!isAdded()) {
                    return;
                }

                // The helper is keyed by the route's area as a string, its route id for direction
                // 0 and its display name.
                final String area = Integer.toString(route.getZAREA());
                final String name = RouteNameUtil.getRouteIdForDirection(route, 0);
                final String key = RouteNameUtil.getRouteName(route);

                ArrivalNoticeHelper.setSearchInfo(area, name, key, null);
                ArrivalNoticeHelper.setArrivalListener(new ArrivalListener() {
                    @Override
                    public void onArrival(final ArrivalNoticeResult response) {
                        super.onArrival(response);
                        if (!isAdded()) {
                            return;
                        }

                        RouteRepository.queryRoute(response.getRouteId(), Integer.toString(response.getArea()), false, false, new RouteCallback() {
                            @Override
                            public void onRouteLoaded(final BusRouteModel route) {
                                if (!isAdded()) {
                                    return;
                                }

                                if (route == null) {
                                    return;
                                }
                                // The timeline opens at the direction and stop from the arrival
                                // result; the other numeric arguments are zero and the final flag
                                // is false.
                                final Intent intent = TimelineActivity.createIntent(context, route, response.getDirection(), response.getStopId(), 0, 0, 0, 0, false);
                                startActivity(intent);
                            }
                        });
                    }
                });
                ArrivalNoticeHelper.handleCarDevice(activity, device);
            }
        });

        // The scan is restarted right after the lookup is requested, not after it answers, so
        // scanning carries on while the route is loaded.
        ArrivalNoticeHelper.restartScan();
    }

    /**
     * Undo for the remove snackbar. Each removed stop or bike row, and each removed collection, is
     * saved again as a new copy, then only the collection pages that lost items are reloaded and a
     * backup runs. The event label is "Single stop" when a stop name is given, "Multi stops" when
     * only items were removed and "Multi collections" otherwise.
     */
    private void undoRemove(final String stopName, final List<BusCollectionModel> collectionModels, final List<Object> models, final View v) {
        Analytics2.logEvent(context, "collection", "undo remove", TextUtils.isEmpty(stopName) ? (collectionModels == null ? "Multi stops" : "Multi collections") : "Single stop");
        List<String> collectionIds = new ArrayList<>();

        if (models != null) {
            for (final Object model : models) {
                // Anything that is not a bus stop row is cast to a bike stop row; the lists built
                // by deleteCollections hold only these two kinds.
                if (model instanceof BusStopCollectionModel) {
                    final BusStopCollectionModel m = (BusStopCollectionModel) model;
                    final BusStopCollectionModel newModel = new BusStopCollectionModel();
                    newModel.clone(m);
                    newModel.save();

                    // Each affected collection id is kept once, so every page is reloaded only
                    // once however many of its rows come back.
                    if (!collectionIds.contains(m.collectionId)) {
                        collectionIds.add(m.collectionId);
                    }
                } else {
                    final BikeCollectionModel m = (BikeCollectionModel) model;
                    final BikeCollectionModel newModel = new BikeCollectionModel();
                    newModel.clone(m);
                    newModel.save();

                    if (!collectionIds.contains(m.getCollectionId())) {
                        collectionIds.add(m.getCollectionId());
                    }
                }
            }
        }
        if (collectionModels != null) {
            for (final BusCollectionModel model : collectionModels) {
                BusCollectionModel m = new BusCollectionModel();
                m.clone(model);
                m.save();
            }
            // The pager is rebuilt only when collections themselves come back, since only then
            // does the list of pages change.
            refreshCollections(false);
        }

        for (final String collectionId: collectionIds) {
            collapseCollectionFragment(collectionId);
        }

        CollectionSyncHelper.autoBackup(context);
    }

    public final void setupKeyboardHint() {
        // The hint stays visible until the keyboard switch has been tapped once; toggleKeyboard
        // stores that flag.
        if (!PrefUtil.getBoolean(context, "pref_change_keyboard_has_clicked", false)) {
            searchBinding.keyboardHint.setVisibility(View.VISIBLE);
        } else {
            searchBinding.keyboardHint.setVisibility(View.GONE);
        }
    }

    public final void loadLocation() {
        // Nothing happens without location turned on and permission granted; the client is created
        // on first use and kept, so onPause can stop its updates.
        if (LocationHelper.isLocationEnabled(context) && LocationHelper.hasLocationPermission(context)) {
            if (locationClient == null) {
                locationClient = LocationServices.getFusedLocationProviderClient(context);
            }
            LocationHelper.requestLocation(locationClient, false, new LocationCallback() {
                @Override
                public void onLocationResult(final Location myLocation) {
                    // The location is turned into an area id only while online; the area id
                    // arrives later still, through the geocode callback.
                    if (!isAdded() || !AppUtils.isNetworkConnected(context)) {
                        return;
                    }

                    Geocoder.geocodeCoordinates(context, myLocation.getLatitude(), myLocation.getLongitude(), new GeocodeCallback() {
                        @Override
                        public void completed(int responseCode, String areaId) {
                            HomeFragment.this.areaId = areaId;
                        }
                    });
                }
            });
        }
    }

    public final void refreshRoutes() {
        RouteUpdater.fetchRoutes(context, new RoutesCallback() {
            @Override
            public void onSuccess(final JSONArray array) {
                super.onSuccess(array);
                // The fetched routes are applied to the database by updateRoutes; fragments are
                // told only when it reports changed routes.
                final List<RouteChangedModel> getRouteModels = RouteUpdater.updateRoutes(context, array);
                if (getRouteModels.size() > 0) {
                    new Handler(Looper.getMainLooper()).post(() -> applyRoutes(getRouteModels));
                }
            }

            private void applyRoutes(final List<RouteChangedModel> getRouteModels) {
                if (!isAdded()) {
                    return;
                }

                // Only the nearby page receives the changed routes.
                final List<Fragment> fragments = getChildFragmentManager().getFragments();
                for (Fragment fragment : fragments) {
                    if (fragment instanceof NearbyFragment) {
                        ((NearbyFragment) fragment).updateRoutes(getRouteModels);
                    }
                }
            }
        });
    }

    public final void loadSearchFilter() {
        // Collections are loaded here as well, so they exist from onCreate on, before any view
        // code reads them.
        loadCollections();

        final String[] ids = getResources().getStringArray(R.array.busMaskId);
        // Gson returns null for the empty default string, so a missing preference falls into the
        // select-all branch.
        List<String> ret = new Gson().fromJson(PrefUtil.getString(context, "pref_search_filter", ""), new TypeToken<List<String>>() {}.getType());
        if (ret == null || ret.size() == 0) {
            // Default select all
            searchFilter = new ArrayList<>(Arrays.asList(ids));
        } else {
            searchFilter.clear();
            searchFilter.addAll(ret);

            // Separate ids "1" and "2" are merged into the combined "1,2" entry the mask uses. For
            // a stored ["1", "5"], the filter becomes ["5", "1,2"]; the combined entry is added
            // even when only one of the two was stored.
            if (searchFilter.contains("1") || searchFilter.contains("2")) {
                searchFilter.remove("1");
                searchFilter.remove("2");
                searchFilter.add("1,2");
            }
        }
    }

    /**
     * Looks up the weather area from preferences and fills the header. The stored value may be an
     * area id or an area name: the id list is tried first, then the name list, and when neither
     * matches, index 1 is used. The forecast is fetched by area name and the observation by area
     * id, one after the other.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void loadWeather() {
        final List<String> areaName = new ArrayList<>(Arrays.asList(ColorHelper.getLocalizedStringArray(context, Locale.TAIWAN, R.array.weatherAreaName)));
        final List<String> areaShortName = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.weatherAreaShortName)));
        final List<String> areaId = Arrays.asList(getResources().getStringArray(R.array.weatherAreaId));

        int areaIndex = areaId.indexOf(PrefUtil.getString(context, "pref_weather_area", null));
        final String currentArea = PrefUtil.getString(context, "pref_weather_area", null);
        if (areaIndex == -1 && !TextUtils.isEmpty(currentArea)) {
            areaIndex = areaName.indexOf(currentArea);
        }
        if (areaIndex == -1) {
            areaIndex = 1;
        }
        // The short area name is shown at once, before either request answers.
        binding.weatherAreaTextView.setText(areaShortName.get(areaIndex));

        final int currentIndex = areaIndex;

        TrainApi.getWeatherForecast(context, areaName.get(areaIndex), new WeatherForecastCallback() {
            @Override
            public void onResponse(final WeatherForecast weatherResponse) {
                super.onResponse(weatherResponse);
                TrainApi.getWeatherObservation(context, areaId.get(currentIndex), new WeatherObservationCallback() {
                    @Override
                    public void onResponse(final WeatherObservation observationResponse) {
                        super.onResponse(observationResponse);
                        // An empty forecast leaves the header untouched, so the weather text keeps
                        // its default value and the next onResume fetches again.
                        if (weatherResponse.items.size() == 0 || !isAdded()) {
                            return;
                        }

                        // Views are updated on the main looper, with isAdded checked again there
                        // because the fragment may detach between posting and running.
                        new Handler(Looper.getMainLooper()).post(() -> applyWeather(weatherResponse, observationResponse));
                    }

                    private void applyWeather(final WeatherForecast weatherResponse, final WeatherObservation observationResponse) {
                        if (!isAdded()) {
                            return;
                        }

                        // Only the first forecast item is shown; the current temperature comes
                        // from the observation and is rounded to whole degrees, so "23.6" shows as
                        // 24.
                        final WeatherForecast.Item item = weatherResponse.items.get(0);
                        binding.temperatureTextView.setText(getString(R.string.weather_temp, Math.round(Float.parseFloat(observationResponse.temperature))));
                        binding.temperatureRangeTextView.setText(getString(R.string.weather_temp_max_min, item.maxTemperature, item.minTemperature));
                        binding.weatherTextView.setText(item.weather);
                        binding.weatherDescriptionTextView.setText(item.description);
                        binding.rainProbabilityTextView.setText(getString(R.string.weather_pop, item.rainProbability));
                        // The static icon is used here; the app bar listener swaps in the animated
                        // variant when the bar is between collapsed and expanded.
                        updateWeatherIcon(false);
                    }
                });
            }
        });
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void updateWeatherIcon(final boolean isAnimation) {
        String weather = binding.weatherTextView.getText().toString();
        if (weather.equals("晴天") || weather.equals("晴")) {
            if (isAnimation) {
                AnimatedVectorDrawable drawable = (AnimatedVectorDrawable) context.getDrawable(R.drawable.avd_rotation_sunny);
                binding.weatherImageView.setImageDrawable(drawable);
            } else {
                binding.weatherImageView.setImageResource(R.drawable.ic_sunny);
            }
        } else if (weather.equals("多雲") || weather.equals("陰天") || weather.equals("多雲時陰") || weather.equals("陰時多雲")) {
            binding.weatherImageView.setImageResource(R.drawable.ic_cloudy);
        } else if (weather.contains("雨")) {
            if (isAnimation) {
                AnimatedVectorDrawable drawable = (AnimatedVectorDrawable) context.getDrawable(R.drawable.avd_path_rain);
                binding.weatherImageView.setImageDrawable(drawable);
            } else {
                binding.weatherImageView.setImageResource(R.drawable.ic_rain);
            }
        } else if (weather.equals("晴時多雲") || weather.equals("多雲時晴")) {
            if (isAnimation) {
                AnimatedVectorDrawable drawable = (AnimatedVectorDrawable) context.getDrawable(R.drawable.avd_path_suncloud);
                binding.weatherImageView.setImageDrawable(drawable);
            } else {
                binding.weatherImageView.setImageResource(R.drawable.ic_suncloud);
            }
        }
    }

    /**
     * Builds the pager, tabs, app bar behavior, drawer link and search UI once for a new view,
     * then restores the last selected page. It relies on collections and theme being loaded
     * already.
     */
    public final void setupMainLayout() {
        binding.notificationImageView.setImageDrawable(AppUtils.getTintedDrawable(context, R.drawable.ic_notifications_accent_96dp, theme.getGradientColor0()));

        // Behavior 1 is BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the visible page is resumed
        // and the others stay started.
        pagerAdapter = new CollectionPagerAdapter(getChildFragmentManager(), 1);

        binding.viewPager.setAdapter(pagerAdapter);
        // The offscreen limit covers every page, so all page fragments stay alive; this is what
        // lets the loops over child fragments reach every collection page.
        binding.viewPager.setOffscreenPageLimit(collections.size() + 1);
        binding.tabLayout.setupWithViewPager(binding.viewPager);
        binding.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(final TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                final int position = tab.getPosition();
                if (position == 0) {
                    Analytics.logEvent("Feed", "Clicked", "Cell", "Nearest Bus Stop", null);
                    Analytics2.logScreen(context, "Recommended Screen");
                } else {
                    Analytics2.logScreen(context, "Collections Screen");
                }

                // The selected tab is stored on every change and read back below to reopen the
                // same page on the next start.
                PrefUtil.putInt(context, "pref_last_collection_index", position);

                searchBinding.subscribeView.setVisibility(position == 0 && NativeAdHelper.isAdEnabled(getContext()) ? View.VISIBLE : View.GONE);
                searchBinding.menuView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onTabUnselected(final TabLayout.Tab tab) {

            }
        });
        // Long-press opens the search menu; it is set only on the collection tabs that exist at
        // this point.
        for (int i = 1; i < binding.tabLayout.getTabCount(); i++) {
            TabLayout.Tab t = binding.tabLayout.getTabAt(i);
            if (t != null) {
                t.view.setOnLongClickListener(this::onTabLongClick);
            }
        }

        AppUtils.setEdgeGlowColor(binding.viewPager, theme.getGradientColor0());
        AppUtils.setEdgeGlowColor(binding.tabLayout, theme.getGradientColor0());

        Analytics2.logEvent(context, "collection", "count", Integer.toString(collections.size()));

        binding.collapsingToolbar.setTitleEnabled(false);
        // The spacer is as tall as the action bar plus the status bar plus a fixed margin, so
        // content starts below the overlaid search bar.
        binding.statusBarSpace.getLayoutParams().height = AppUtils.getActionBarHeight(context) + AppUtils.getStatusBarHeight(context) + getResources().getDimensionPixelSize(R.dimen.route_margin_fix);
        binding.statusBarSpace.requestLayout();

        appBarListener = new AppBarStateListener() {
            @Override
            public void onStateChanged(final AppBarLayout layout, final State state) {
                // When fully collapsed, the header is hidden and a running icon animation is
                // stopped and reset; reset on AnimatedVectorDrawable exists from API 23, so older
                // devices load the static icon instead.
                if (state == State.COLLAPSED) {
                    binding.weatherLayout.setAlpha(0);
                    binding.newsCard.setAlpha(0);
                    Drawable weatherIcon = binding.weatherImageView.getDrawable();
                    if (weatherIcon instanceof AnimatedVectorDrawable) {
                        AnimatedVectorDrawable drawable = (AnimatedVectorDrawable) weatherIcon;
                        drawable.stop();
                        if (AppUtils.isApiLevelAtLeast(23)) {
                            drawable.reset();
                        } else {
                            updateWeatherIcon(false);
                        }
                    }
                } else if (state == State.EXPANDED) {
                    binding.weatherLayout.setAlpha(1);
                    binding.newsCard.setAlpha(1);
                    Drawable weatherIcon = binding.weatherImageView.getDrawable();
                    if (weatherIcon instanceof AnimatedVectorDrawable) {
                        AnimatedVectorDrawable drawable = (AnimatedVectorDrawable) weatherIcon;
                        drawable.stop();
                        if (AppUtils.isApiLevelAtLeast(23)) {
                            drawable.reset();
                        } else {
                            updateWeatherIcon(false);
                        }
                    }
                }
            }

            @Override
            public void onOffsetChanged(final State state, final float percentage) {
                // While the bar is between states and less than half collapsed, header alpha falls
                // from 1 at a rate of 1.95 per unit of collapse: 0.25 collapsed gives 0.5125, and
                // 0.5 would give 0.025.
                if (state == State.IDLE && percentage < 0.5f) {
                    binding.weatherLayout.setAlpha(1 - percentage * 1.95f);
                    binding.newsCard.setAlpha(1 - percentage * 1.95f);
                }

                // In the between state, a static icon is replaced by its animated variant, and a
                // stopped animation is started, so the icon plays while the bar moves.
                if (state == State.IDLE) {
                    Drawable weatherIcon = binding.weatherImageView.getDrawable();
                    if (!(weatherIcon instanceof AnimatedVectorDrawable)) {
                        updateWeatherIcon(true);
                    } else {
                        AnimatedVectorDrawable drawable = (AnimatedVectorDrawable) weatherIcon;
                        if (!drawable.isRunning()) {
                            drawable.start();
                        }
                    }
                }
            }
        };
        binding.appBarLayout.addOnOffsetChangedListener(appBarListener);
        binding.appBarLayout.setBackground(theme.createGradientDrawable());

        activity.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(final View drawerView) {
                // Opening the navigation drawer closes the search panel.
                hideSearchBar();
            }

            @Override
            public void onDrawerClosed(final View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(final int newState) {

            }

            @Override
            public void onDrawerSlide(final View drawerView, final float slideOffset) {
                if (navIconDrawable != null) {
                    // The drawer slide drives the same arrow drawable that the search bar
                    // animates.
                    navIconDrawable.setProgress(slideOffset);
                }
            }
        });

        final int index = PrefUtil.getInt(context, "pref_last_collection_index", 0);
        // The stored index is only used when it still exists, since collections may have been
        // removed after it was saved.
        if (index >= 0 && index < pagerAdapter.getCount()) {
            binding.viewPager.setCurrentItem(index, false);

            searchBinding.subscribeView.setVisibility(index == 0 && NativeAdHelper.isAdEnabled(getContext()) ? View.VISIBLE : View.GONE);
            searchBinding.menuView.setVisibility(index == 0 ? View.GONE : View.VISIBLE);
        }

        setupSearchBar();
        setupKeyboardViews();
        setupWeatherClick();
        checkQuestionnaire();
        loadLocation();

        final String cache = PrefUtil.getString(context, "pref_news_cache", null);
        if (!TextUtils.isEmpty(cache)) {
            // A cached news text is shown again without saving it a second time.
            showNewsCard(cache, false);
        }
    }

    public final void setupWeatherClick() {
        binding.weatherAreaTextView.setOnClickListener(this::showWeatherAreaPicker);
    }

    /**
     * Shows news in place of the weather header; when cache is true the text is stored so the card
     * returns on later starts until it is closed.
     */
    public void showNewsCard(final String content, final boolean cache) {
        if (cache) {
            PrefUtil.putString(context, "pref_news_cache", content);
        }

        binding.newsCard.setVisibility(View.VISIBLE);
        binding.weatherLayout.setVisibility(View.GONE);
        binding.newsTitleTextView.setText(getString(R.string.news, "📢"));
        binding.newsContentTextView.setText(content);
        binding.newsCloseView.setOnClickListener(this::onNewsCardClick);
        binding.newsCard.setOnClickListener(v -> showNewsDialog(content, v));
    }

    private void showNewsDialog(final String content, final View v) {
        new AlertDialog.Builder(context, theme.getAlertDialogStyle())
                .setTitle(getString(R.string.news, "📢"))
                .setMessage(content)
                .setPositiveButton(R.string.ok, null).show();
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void setupSearchBar() {
        // The connection is built from a fresh EditorInfo and used by the custom keyboard to type
        // into the search field.
        inputConnection = searchBinding.searchEditText.onCreateInputConnection(new EditorInfo());
        navIconDrawable = new DrawerArrowDrawable(context);
        searchBinding.navigationImageView.setImageDrawable(navIconDrawable);
        searchBinding.navigationImageView.setOnClickListener(this::onMenuButtonClick);

        searchBinding.progressBar.getIndeterminateDrawable().setColorFilter(theme.getGradientColor0(), PorterDuff.Mode.SRC_IN);

        routeBinding.suggestionPanel.setPadding(0, AppUtils.getTopPadding(context), 0, 0);

        searchBinding.keyboardImageView.setImageDrawable(AppUtils.createSimpleSelector(
                AppUtils.getTintedDrawable(context, R.drawable.ic_keyboard_white_24dp, 0xff757575),
                AppUtils.getTintedDrawable(context, R.drawable.ic_keyboard_white_24dp, theme.getGradientColor0())
        ));
        searchBinding.keyboardSwitch.setOnClickListener(this::toggleKeyboard);

        Drawable textCursor = null;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                textCursor = searchBinding.searchEditText.getTextCursorDrawable();
            }
            if (textCursor != null) {
                DrawableCompat.setTint(textCursor, theme.getGradientColor0());
            }
        } catch (NoSuchMethodError ignored) {}

        // The system keyboard is off by default; the custom keyboard sheet is the default input
        // until the user switches.
        searchBinding.searchEditText.setShowSoftInputOnFocus(false);
        searchBinding.searchEditText.setOnTouchListener(this::onSearchTouch);
        searchBinding.searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                final boolean isEmpty = TextUtils.isEmpty(s);
                keyboardBinding.button19.setEnabled(!isEmpty);
                searchBinding.clearView.setVisibility(isEmpty ? View.INVISIBLE : View.VISIBLE);
                if (isEmpty) {
                    searchRoutes(null);
                } else {
                    searchRoutes(s.toString());
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {
            }
        });

        searchBinding.clearView.setOnClickListener(this::onClearClick);
        searchBinding.searchEditText.setOnKeyListener(this::onSearchKey);
        searchBinding.subscribeView.setOnClickListener(this::openSubscribe);
        searchBinding.menuView.setOnClickListener(this::showSearchMenu);
        searchBinding.areaMaskView.setOnClickListener(this::onAreaMaskClick);
        setupSuggestions();
    }

    private boolean onTabLongClick(final View v) {
        // Long-press is ignored while the nearby page is selected, because the search menu acts on
        // a collection page.
        if (binding.tabLayout.getSelectedTabPosition() == 0) {
            return false;
        }

        showSearchMenu(searchBinding.menuView);
        return true;
    }

    public final void showSearchMenu(final View v) {
        final PopupMenu popupMenuBuilder = new PopupMenu(context, v);
        popupMenuBuilder.inflate(R.menu.menu_search_route);

        // The auto-sort item's title shows the action a tap would take, based on the visible
        // collection's current flag.
        final MenuItem autoSort = popupMenuBuilder.getMenu().findItem(R.id.stop_auto_sort);
        if (autoSort != null) {
            final BusCollectionModel collection = collections.get(getCurrentPage() - 1);
            final boolean sort = PrefUtil.getBoolean(context, "pref_stop_collection_sort_" + collection.CollectionId, false);
            autoSort.setTitle(sort ? R.string.menu_normal_sort : R.string.menu_auto_sort);
        }
        popupMenuBuilder.setOnMenuItemClickListener(this);
        final MenuPopupHelper menuPopup = new MenuPopupHelper(context, (MenuBuilder) popupMenuBuilder.getMenu(), v);
        // MenuPopupHelper is used to show the popup with an offset; a vertical offset of minus the
        // anchor height plus 4 dp places the popup over the anchor, so with a 48 dp anchor it sits
        // 44 dp higher.
        menuPopup.show(0, -v.getHeight() + AppUtils.dpToPixelSize(4f, context));
    }

    private void openSubscribe(final View v) {
        Analytics2.logEvent(context, "subscribe", "click", "from home");
        startActivity(new Intent(context, SubscribeActivity.class));
    }

    private boolean onSearchKey(final View v, final int keyCode, final KeyEvent event) {
        // Enter submits the query and the key event is consumed.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            submitSearch();
            return true;
        }
        return false;
    }

    private void onClearClick(final View v) {
        searchBinding.searchEditText.setText(null);
    }

    private boolean onSearchTouch(final View v, final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            showSearchBar();
        }
        // Returning false lets the EditText still handle the touch, such as placing the cursor.
        return false;
    }

    /**
     * The first tap opens the search panel with the custom keyboard. A tap while the panel is open
     * and the system keyboard is chosen brings up the system keyboard. Any other tap runs the
     * open-panel path again.
     */
    public final void showSearchBar() {
        final String query = searchBinding.searchEditText.getText().toString();
        // Only when the panel is closed are suggestions refreshed for the current text and the
        // menu icon animated into an arrow over 250 ms.
        if (routeBinding.suggestionPanel.getVisibility() != View.VISIBLE) {
            searchRoutes(query);
            if (navIconDrawable != null) {
                ValueAnimator softAnimation = ValueAnimator.ofFloat(0f, 1f);
                softAnimation.addUpdateListener(this::onKeyboardAnimUpdate);
                softAnimation.setDuration(250);
                softAnimation.start();
            }
        }

        if (routeBinding.suggestionPanel.getVisibility() == View.VISIBLE && searchBinding.keyboardSwitch.isActivated()) {
            searchBinding.searchEditText.setShowSoftInputOnFocus(true);
            AppUtils.showKeyboard(context, searchBinding.searchEditText);
        } else {
            Analytics.logEvent("Home", "Clicked", "View", "SearchRoute", null);
            searchBinding.searchEditText.setShowSoftInputOnFocus(false);
            searchBinding.searchEditText.requestFocus();
            searchBinding.areaMaskView.setVisibility(View.VISIBLE);
            routeBinding.suggestionPanel.setVisibility(View.VISIBLE);
            activity.setSearchMode(true);
            searchBinding.keyboardSwitch.setActivated(false);
            // The custom keyboard sheet is expanded, and the keyboard switch is reset to custom
            // input.
            bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
            keyboardBinding.button19.setEnabled(!TextUtils.isEmpty(query));
            searchBinding.clearView.setVisibility(TextUtils.isEmpty(query) ? View.INVISIBLE : View.VISIBLE);
            searchBinding.keyboardSwitch.setVisibility(View.VISIBLE);
            searchBinding.subscribeView.setVisibility(View.GONE);
            searchBinding.menuView.setVisibility(View.GONE);

            // The native ad is requested on the first opening of search, if ads are enabled and
            // none is loaded yet.
            if (nativeAd == null && NativeAdHelper.isAdEnabled(context)) {
                loadNativeAd();
            }
        }
    }

    private void onKeyboardAnimUpdate(final ValueAnimator animation) {
        final float value = (float) animation.getAnimatedValue();
        navIconDrawable.setProgress(value);
    }

    /**
     * An activated switch means the system keyboard. Switching hides one keyboard and shows the
     * other, and marks the hint as seen for good.
     */
    private void toggleKeyboard(final View v) {
        searchBinding.keyboardSwitch.setActivated(!searchBinding.keyboardSwitch.isActivated());

        if (!searchBinding.keyboardSwitch.isActivated()) {
            Analytics2.logAction(context, "keyboard", "switch to custom");
            searchBinding.searchEditText.setShowSoftInputOnFocus(false);
            InputMethodManager imm = (InputMethodManager) activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(searchBinding.searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            Analytics2.logAction(context, "keyboard", "switch to system");
            searchBinding.searchEditText.setShowSoftInputOnFocus(true);
            AppUtils.showKeyboard(context, searchBinding.searchEditText);
            bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        }

        searchBinding.keyboardHint.setVisibility(View.GONE);
        PrefUtil.putBoolean(context, "pref_change_keyboard_has_clicked", true);
    }

    private void onMenuButtonClick(final View v) {
        // While the search panel is open the navigation icon is an arrow that closes search;
        // otherwise it opens the drawer.
        if (routeBinding.suggestionPanel.getVisibility() == View.VISIBLE) {
            hideSearchBar();
        } else {
            activity.openDrawer();
        }
    }

    private void onAreaMaskClick(final View v) {
        showAreaMaskDialog();
    }

    /**
     * Shows one checkbox per mask area, checked from the stored filter, or all checked when none
     * is stored. Changes go into a copy and are only applied by the confirm button.
     */
    @SuppressWarnings("unchecked")
    public final void showAreaMaskDialog() {
        final String[] name = getResources().getStringArray(R.array.busMaskName);
        final String[] id = getResources().getStringArray(R.array.busMaskId);
        boolean[] select = new boolean[name.length];
        Arrays.fill(select, true);

        List<String> ret = new Gson().fromJson(PrefUtil.getString(context, "pref_search_filter", ""), new TypeToken<List<String>>() {}.getType());
        if (ret == null || ret.size() == 0) {
            // Default select all
            ret = new ArrayList<>(Arrays.asList(id));
        }

        for (int i = 0; i < select.length; i++) {
            select[i] = ret.contains(id[i]);
        }

        // The dialog edits a copy so that cancel leaves the stored filter as it was.
        List<String> finalRet = new ArrayList<>(ret);
        new AlertDialog.Builder(context, theme.getAlertDialogStyle())
                .setMultiChoiceItems(name, select, (d, which, isChecked) -> {
                    if (!isChecked) {
                        finalRet.remove(id[which]);
                    } else if (!finalRet.contains(id[which])) {
                        finalRet.add(id[which]);
                    }
                })
                .setTitle(R.string.area_mask_title)
                .setPositiveButton(R.string.confirm, (d, which) -> saveAreaMask(finalRet, d, which))
                .setNegativeButton(R.string.cancel, null).show();
    }

    private void saveAreaMask(final List<String> finalRet, final DialogInterface d, final int which) {
        // An empty selection is not saved; the dialog still closes, so the previous filter stays
        // in use.
        if (finalRet.size() == 0) {
            Toast.makeText(context, R.string.area_mask_at_least_one, Toast.LENGTH_SHORT).show();
        } else {
            // Save result
            searchFilter.clear();
            searchFilter.addAll(finalRet);
            Toast.makeText(context, R.string.set_success, Toast.LENGTH_SHORT).show();

            PrefUtil.putString(context, "pref_search_filter", new Gson().toJson(searchFilter));
            // The current query is searched again so the suggestions follow the new mask at once.
            searchRoutes(searchBinding.searchEditText.getText().toString());

            Analytics2.logEvent(context, "route", "area mask", new Gson().toJson(searchFilter));
        }
    }

    public final void showIntroIfNeeded() {
        // The flag is set before the intro starts so it is shown only once; the search bar is
        // opened underneath it.
        if (!PrefUtil.getBoolean(context, "pref_intro", false)) {
            PrefUtil.putBoolean(context, "pref_intro", true);
            startActivity(new Intent(context, IntroActivity.class));
            showSearchBar();
        }
    }

    public final void setupSuggestions() {
        suggestionAdapter = new SuggestionAdapter(context);
        suggestionAdapter.setCallback(new SuggestionAdapter.Callback() {
            @Override
            public void onSuggestionClicked(final SuggestionModel model) {
                if (TextUtils.isEmpty(searchBinding.searchEditText.getText())) {
                    Analytics2.logEvent(context, "route", "search suggestion click", model.getTitle());
                } else {
                    Analytics2.logEvent(context, "route", "search suggestion click by query", model.getTitle());
                }
                hideSearchBar();

                // Move used into first suggestion
                saveSuggestion(model);

                openRouteResult(model.routeId, model.getArea(), model.isScienceParkBusRoute);
            }

            @Override
            public void onShowMore() {
                submitSearch();
            }
        });

        routeBinding.recyclerView.setHasFixedSize(true);
        routeBinding.recyclerView.setItemAnimator(new DefaultItemAnimator());
        routeBinding.recyclerView.setLayoutManager(new NpaLinearLayoutManager(context));
        routeBinding.recyclerView.setAdapter(suggestionAdapter);
        routeBinding.recyclerView.setEdgeEffectFactory(new RecyclerView.EdgeEffectFactory() {
            @Override
            public EdgeEffect createEdgeEffect(final RecyclerView view, final int direction) {
                final EdgeEffect edgeEffect = new EdgeEffect(context);
                // Overscroll glow is drawn in the theme color.
                edgeEffect.setColor(theme.getGradientColor0());
                return edgeEffect;
            }
        });
    }

    /**
     * Opens the full search result screen for the typed text, passing the mask as JSON and the
     * geocoded area, which may be null. Request code 1 makes the return clear the query and notify
     * the activity.
     */
    public final void submitSearch() {
        final String query = searchBinding.searchEditText.getText().toString();
        if (TextUtils.isEmpty(query)) {
            return;
        }

        final Intent intent = new Intent(context, SearchResultActivity.class);
        intent.putExtra("query", query);
        intent.putExtra("mask", new Gson().toJson(searchFilter));
        intent.putExtra("area", areaId);

        startActivityForResult(intent, 1);
        hideSearchBar(); // close search routing
        Analytics2.logEvent(context, "route", "search", query);
    }

    /**
     * Closes search mode: the arrow animates back into the menu icon, the panel, keyboard sheet
     * and system keyboard are hidden, and the header buttons return to the rule for the current
     * page.
     */
    public final void hideSearchBar() {
        if (navIconDrawable != null) {
            ValueAnimator softAnimation = ValueAnimator.ofFloat(1f, 0f);
            softAnimation.addUpdateListener(this::onSearchAnimUpdate);
            softAnimation.setDuration(250);
            softAnimation.start();
        }

        searchBinding.searchEditText.clearFocus();
        searchBinding.areaMaskView.setVisibility(View.GONE);
        routeBinding.suggestionPanel.setVisibility(View.GONE);
        searchBinding.clearView.setVisibility(View.GONE);
        searchBinding.keyboardSwitch.setVisibility(View.GONE);

        int index = binding.viewPager.getCurrentItem();
        searchBinding.subscribeView.setVisibility(index == 0 && NativeAdHelper.isAdEnabled(getContext()) ? View.VISIBLE : View.GONE);
        searchBinding.menuView.setVisibility(index != 0 ? View.VISIBLE : View.GONE);

        InputMethodManager imm = (InputMethodManager) activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchBinding.searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        activity.setSearchMode(false);

        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * The area arrives as a display name, which may be in the Taiwan locale or in English; its
     * position in either name list picks the matching area id. An unknown name is logged and the
     * user gets an error toast.
     */
    public final void openRouteResult(final String routeId, final String area, final boolean isScienceParkBusRoute) {
        final List<String> areaName = new ArrayList<>(Arrays.asList(ColorHelper.getLocalizedStringArray(context, Locale.TAIWAN, R.array.busAreaName)));
        final List<String> areaNameEnglish = new ArrayList<>(Arrays.asList(ColorHelper.getLocalizedStringArray(context, Locale.ENGLISH, R.array.busAreaName)));
        final String[] areaIds = getResources().getStringArray(R.array.busAreaId);

        int index = areaName.indexOf(area);
        if (index == -1) {
            index = areaNameEnglish.indexOf(area);
        }
        if (index == -1) {
            Analytics2.logEvent(context, "bug", "Search area unrecognizable", "area: " + area + ", rid: " + routeId);
            Toast.makeText(context, R.string.something_error, Toast.LENGTH_SHORT).show();
            return;
        }

        RouteRepository.queryRoute(routeId, areaIds[index], false, isScienceParkBusRoute, new RouteCallback() {
            @Override
            public void onRouteLoaded(final BusRouteModel route) {
                if (!isAdded()) {
                    return;
                }

                if (route == null) {
                    AppUtils.showRouteNotFoundDialog(activity);
                    return;
                }

                final HashMap<String, Object> params = new HashMap<>();
                params.put("area", route.getZAREA());
                params.put("name", route.getZROUTE_NAME_ZH());
                params.put("routeId", route.getZROUTE_ID());
                params.put("isScienceParkBusRoute", route.isZIS_SCIENCE_PARK_BUS_ROUTE());
                Analytics.logEvent("Search", "Clicked", "Cell", "Result", params);

                final Intent intent = TimelineActivity.createIntent(context, route, 0, null, 0.0, 0.0, 0.0, 0.0, false);
                // Request code 2 marks the return from a route page, which clears the search text.
                startActivityForResult(intent, 2);
            }
        });
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 || requestCode == 2) {
            // Get back from search result activity or route page, reset search routing
            searchBinding.searchEditText.setText(null);
        }

        // Return from search result activity
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // Only an OK result from the search result screen is passed on to the activity.
            activity.onSearchFinished();
        }
    }

    /**
     * Empty queries show up to seven recent suggestions from local storage. Other queries start an
     * asynchronous route search with the spinner shown, and with the geocoded area moved to the
     * front of the area list when it is known.
     */
    public final void searchRoutes(final String query) {
        if (TextUtils.isEmpty(query)) {
            searchBinding.searchIconView.setVisibility(View.VISIBLE);
            searchBinding.progressBar.setVisibility(View.GONE);

            suggestionAdapter.updateSuggestions(null, SuggestionStore.getRecent(context, 7));
        } else {
            searchBinding.searchIconView.setVisibility(View.INVISIBLE);
            searchBinding.progressBar.setVisibility(View.VISIBLE);

            final List<String> area = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.busAreaId)));
            if (!TextUtils.isEmpty(areaId)) {
                int index = area.indexOf(areaId);
                // The geocoded area is moved to the front only if it is one of the known bus area
                // ids.
                if (index >= 0) {
                    area.remove(index);
                    area.add(0, areaId);
                }
            }

            // The mask holds Taipei and New Taipei as one entry, "1,2"; the search takes each area's
            // own id.
            final List<String> mask = new ArrayList<>(searchFilter);
            if (mask.remove("1,2")) {
                mask.add("1");
                mask.add("2");
            }
            // The task holds its callback weakly, so the fragment keeps the current one.
            suggestionCallback = new SearchResultCallback() {
                @Override
                public void onSearchCompleted(List<Object> fullRoutes, List<Object> abbrevRoutes, List<RouteFilter> routeFilters, boolean searchOffline) {
                    final List<BusRouteModel> getRouteModels = new ArrayList<>();
                    // Only full route models become suggestions; the abbreviated routes and the
                    // filters are not used here.
                    for (final Object item : fullRoutes) {
                        if (item instanceof BusRouteModel) {
                            getRouteModels.add((BusRouteModel) item);
                        }
                    }
                    showSearchSuggestions(query, area.get(0), getRouteModels);
                }

                @Override
                public void onOnlineSearchFailed() {
                }
            };
            new SearchRouteTask(context, suggestionCallback, query, mask, areaId).execute();
        }
    }

    private void showSearchSuggestions(final String query, final String area, final List<BusRouteModel> getRouteModels) {
        if (!isAdded()) {
            return;
        }

        // Results for an older query are dropped. If "30" was typed and then "307", a late answer
        // for "30" no longer matches the text and is ignored.
        if (!searchBinding.searchEditText.getText().toString().equals(query)) {
            return;
        }

        final List<SuggestionModel> newList = new ArrayList<>();
        if (getRouteModels != null && getRouteModels.size() > 0) {
            final String[] areaList = getResources().getStringArray(R.array.busAreaName);
            final List<String> areaId = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.busAreaId)));
            for (final BusRouteModel routeModel : getRouteModels) {
                // The route's numeric area is looked up in the area id list to pick its display
                // name; a route with an unknown area is logged and left out.
                int index = areaId.indexOf(Integer.toString(routeModel.getZAREA()));
                if (index == -1) {
                    Analytics2.logEvent(context, "bug", "single query can't find area", Integer.toString(getRouteModels.get(0).getZAREA()));
                    continue;
                }

                SuggestionModel suggestionModel = new SuggestionModel();
                suggestionModel.clone(context, areaList[index], routeModel);
                newList.add(suggestionModel);
            }
        }

        // The spinner is cleared here and not when the search starts again, so it stays up until
        // the current query has its answer.
        searchBinding.searchIconView.setVisibility(View.VISIBLE);
        searchBinding.progressBar.setVisibility(View.GONE);

        suggestionAdapter.updateSuggestions(query, newList);
    }

    private boolean onClearLongClick(final View v) {
        searchBinding.searchEditText.setText(null);
        return true;
    }

    public final void setupKeyboardViews() {
        // Each view's position in this list is also the index of its label in the keyboard string
        // array; the last three entries are containers, not keys.
        final List<View> keyboardViews = Arrays.asList(keyboardBinding.button0, keyboardBinding.button1, keyboardBinding.button2, keyboardBinding.button3,
                keyboardBinding.button4, keyboardBinding.button5, keyboardBinding.button6, keyboardBinding.button7, keyboardBinding.button8, keyboardBinding.button9,
                keyboardBinding.button10, keyboardBinding.button11, keyboardBinding.button12, keyboardBinding.button13, keyboardBinding.button14,
                keyboardBinding.button15, keyboardBinding.button16, keyboardBinding.button17, keyboardBinding.button18, keyboardBinding.button19,
                keyboardBinding.button20, keyboardBinding.button21, keyboardBinding.button22, keyboardBinding.button23, keyboardBinding.button24, keyboardBinding.button25,
                keyboardBinding.button26, keyboardBinding.button27, keyboardBinding.button28, keyboardBinding.button29, keyboardBinding.button30, keyboardBinding.button31,
                keyboardBinding.button32, keyboardBinding.button33, keyboardBinding.button34, keyboardBinding.button35, keyboardBinding.button36, keyboardBinding.button37,
                keyboardBinding.button38, keyboardBinding.button39, keyboardBinding.overflowScroll, keyboardBinding.divider, keyboardBinding.buttonsLayout);
        View.OnClickListener listener = v -> onKeyboardKey(keyboardViews, v);
        for (final View v : keyboardViews) {
            // TextViews that are not buttons and have no label are hidden and get no click
            // listener.
            if (v instanceof TextView && !(v instanceof Button) && TextUtils.isEmpty(((TextView) v).getText())) {
                v.setVisibility(View.GONE);
            } else {
                v.setOnClickListener(listener);
            }
        }
        // A long press on the delete key clears the whole query.
        keyboardBinding.button18.setOnLongClickListener(this::onClearLongClick);

        bottomSheet = BottomSheetBehavior.from(keyboardBinding.getRoot());
        // The sheet has no peek height and starts hidden, so it is either fully shown or fully
        // hidden.
        bottomSheet.setPeekHeight(0);
        bottomSheet.setHideable(true);
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(final View sheet, final float slideOffset) {

            }

            @Override
            public void onStateChanged(final View sheet, final int newState) {
                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    // A drag is turned back into the expanded state, so the user cannot drag the
                    // keyboard sheet closed.
                    bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });

        // The enter key uses the theme color while enabled and a fixed grey when disabled; the
        // text watcher enables it only for non-empty text.
        keyboardBinding.button19.setBackgroundTintList(new ColorStateList(
                new int[][] {
                        new int[] { android.R.attr.state_enabled },
                        new int[] {},
                },
                new int[] {
                        theme.getGradientColor0(),
                        0xffc9cfd8,
                }
        ));

        AppUtils.setEdgeGlowColor(keyboardBinding.overflowScroll, theme.getGradientColor0());
    }

    /**
     * Handles a key tap. The listed keys append their label at the cursor, the delete key removes
     * one character or the selection, the enter key submits, the containers do nothing, and every
     * other key replaces the whole query with its label and moves the cursor to the end.
     */
    private void onKeyboardKey(final List<View> views, final View v) {
        final String[] keys = getResources().getStringArray(R.array.keyboard);
        int index = views.indexOf(v);

        if (v == keyboardBinding.button2 || v == keyboardBinding.button3 || v == keyboardBinding.button4 ||
                v == keyboardBinding.button7 || v == keyboardBinding.button8 || v == keyboardBinding.button9 ||
                v == keyboardBinding.button12 || v == keyboardBinding.button13 || v == keyboardBinding.button14 ||
                v == keyboardBinding.button17) {
            if (index > -1 && index < keys.length) {
                final String text = keys[index];
                // Committing through the input connection inserts the label at the cursor, so "3"
                // then "0" yields "30".
                inputConnection.commitText(text, 1);
            }
        } else if (v == keyboardBinding.button18) {
            // Without a selection one character before the cursor is deleted; with one, committing
            // an empty string replaces it.
            if (TextUtils.isEmpty(inputConnection.getSelectedText(0))) {
                inputConnection.deleteSurroundingText(1, 0);
            } else {
                inputConnection.commitText("", 1);
            }
        } else if (v == keyboardBinding.button19) {
            submitSearch();
        } else if (v == keyboardBinding.overflowScroll || v == keyboardBinding.divider || v == keyboardBinding.buttonsLayout) {
            // Do nothing for scroll view & rect
        } else if (index > -1 && index < keys.length) {
            final String text = keys[index];
            searchBinding.searchEditText.setText(text);
            // The label replaces the query outright, and the cursor is placed at its end so typed
            // digits follow it.
            searchBinding.searchEditText.setSelection(text.length());
        }
    }

    public final void loadNativeAd() {
        // Only one request may be in flight; adLoading is cleared in both outcomes before any
        // other check, so a later call can always try again.
        if (adLoading) {
            return;
        }
        adLoading = true;
        NativeAdHelper.loadNativeAd(context, "ca-app-pub-0000000000000000/0000000000", this::onAdClick, new NativeAdCallback() {
            @Override
            public void onAdLoaded(final NativeAd ad) {
                super.onAdLoaded(ad);
                adLoading = false;

                if (!isAdded()) {
                    return;
                }

                // The ad is stored and handed to the suggestion list only while the fragment is
                // attached.
                nativeAd = ad;

                if (suggestionAdapter != null) {
                    suggestionAdapter.setNativeAd(nativeAd);
                }
            }

            @Override
            public void onAdFailed(final AdLoadError error) {
                adLoading = false;
            }
        });
    }

    private void onAdClick(final View v) {
        // Clicking the ad starts loading a new one.
        loadNativeAd();
    }

    public final void checkRouteUpdate() {
        final long lastUpdate = PrefUtil.getLong(context, "pref_update_routes_timestamp", 0L);
        // A check runs when more than 86,400,000 ms, 24 hours, have passed since the stored time;
        // abs also counts a clock set backwards.
        if (Math.abs(System.currentTimeMillis() - lastUpdate) > 86400000) {
            RouteUpdater.fetchRouteCount(context,  new RouteCountCallback() {
                @Override
                public void onSuccess(final int total) {
                    super.onSuccess(total);
                    final int database = LitePal.where("ZIS_V2 = 1").count(BusRouteModel.class);
                    // The server total is compared with the local count of routes flagged ZIS_V2
                    // plus two; on a mismatch the time is stored and the routes are fetched. A
                    // local count of zero skips this, and while counts match no time is stored, so
                    // the check runs again on the next start.
                    if (total != database + 2 && database != 0) {
                        Analytics2.logEvent(context, "database", "Non-equal routes update", (database + 2) + " -> " + total);
                        PrefUtil.putLong(context, "pref_update_routes_timestamp", System.currentTimeMillis());
                        refreshRoutes();
                    }
                }
            });
        }
    }

    /**
     * Crossfades the header over the animator's 0-to-1 range: weather alpha rises as news alpha
     * falls, and at 1 the news card is removed from layout.
     */
    private void onAlphaAnimUpdate(final ValueAnimator animation) {
        final float value = (float) animation.getAnimatedValue();
        binding.weatherLayout.setAlpha(value);
        binding.newsCard.setAlpha(1 - value);

        if (value == 1) {
            binding.newsCard.setVisibility(View.GONE);
        }
    }

    private void onNewsCardClick(final View v) {
        ValueAnimator alphaAnim = ValueAnimator.ofFloat(0, 1);
        alphaAnim.addUpdateListener(this::onAlphaAnimUpdate);
        alphaAnim.setDuration(500);
        alphaAnim.start();

        binding.weatherLayout.setVisibility(View.VISIBLE);
        // The cached news is cleared so the card does not come back on the next start.
        PrefUtil.putString(context, "pref_news_cache", null);
    }

    /**
     * Loads collections from the database. On first run, it seeds them from the name array: the
     * entry named like the first name gets id "all" and the others get random ids. The list is
     * never empty after this, and entry 0's name is kept equal to the localized "all" title.
     */
    public final void loadCollections() {
        collections = LitePal.findAll(BusCollectionModel.class);
        if (collections == null || collections.size() == 0) {
            collections = new ArrayList<>();
            final String[] names = getResources().getStringArray(R.array.collectionsName);
            for (final String collectionName : names) {
                final BusCollectionModel model = new BusCollectionModel();
                model.CollectionId = collectionName.equals(names[0]) ? "all" : UUID.randomUUID().toString();
                model.Name = collectionName;
                collections.add(model);
                model.save();
            }
        }
        // Entry 0's stored name is rewritten whenever it differs from the current string, for
        // example after a language change.
        if (!collections.get(0).Name.equals(getString(R.string.collection_all))) {
            final BusCollectionModel collection = collections.get(0);
            collection.Name = getString(R.string.collection_all);
            collection.save();
        }
        // While the global auto-sort flag is set, every collection's own flag is forced to true on
        // each load.
        if (PrefUtil.getBoolean(context, "pref_stop_collection_sort", false)) {
            for (final BusCollectionModel model : collections) {
                PrefUtil.putBoolean(context, "pref_stop_collection_sort_" + model.CollectionId, true);
            }
        }
    }

    /**
     * Reloads the collection list and rebuilds or refreshes the pager. selectFirst jumps to page
     * 1, the "all" collection.
     */
    public void refreshCollections(final boolean selectFirst) {
        loadCollections();

        if (pagerAdapter == null) {
            pagerAdapter = new CollectionPagerAdapter(getChildFragmentManager(), 1);
            binding.viewPager.setAdapter(pagerAdapter);
            binding.tabLayout.setupWithViewPager(binding.viewPager);
        } else {
            pagerAdapter.notifyDataSetChanged();
        }
        // The offscreen limit grows with the page count so new pages also stay alive.
        binding.viewPager.setOffscreenPageLimit(collections.size() + 1);

        if (selectFirst) {
            binding.viewPager.setCurrentItem(1, true);
        }
    }

    private void onSearchAnimUpdate(final ValueAnimator animation) {
        final float value = (float) animation.getAnimatedValue();
        navIconDrawable.setProgress(value);
    }

    public final void showSignUpIntro() {
        if (!PrefUtil.getBoolean(context, "pref_sign_up_intro", false)) {
            final int count = LitePal.count(BusStopCollectionModel.class);
            // The sign-up hint is only considered once more than one stop is saved; the flag is
            // stored even for logged-in users, so it is never asked again.
            if (count > 1) {
                PrefUtil.putBoolean(context, "pref_sign_up_intro", true);

                if (AppUtils.isLoggedIn(context)) {
                    return; // Already login
                }

                activity.openDrawer();
                activity.showSignUpHint();
            }
        }
    }

    /**
     * Shows a name dialog for a new collection. The confirm button is enabled only for non-empty
     * text, and its listener is set after show() so the dialog stays open when a duplicate name is
     * rejected.
     */
    public final void showAddCollectionDialog() {
        final View view = View.inflate(new ContextThemeWrapper(context, theme.getAlertDialogStyle()), R.layout.dialog_bus_add, null);
        final EditText editText = view.findViewById(R.id.editText);
        final AlertDialog alertDialog = new AlertDialog.Builder(context, theme.getAlertDialogStyle())
                .setView(view)
                .setTitle(R.string.collection_add)
                .setPositiveButton(R.string.confirm, null)
                .setNegativeButton(R.string.cancel, null).create();
        if (alertDialog.getWindow() != null) {
            // The soft keyboard opens with the dialog.
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        alertDialog.show();

        final Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setEnabled(false);
        button.setOnClickListener(c -> addCollection(editText, alertDialog, c));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                button.setEnabled(editText.length() > 0);
            }

            @Override
            public void afterTextChanged(final Editable s) {

            }
        });
    }

    /**
     * Names must be unique by exact string match; a duplicate shows a toast and keeps the dialog
     * open. A new collection gets a random id and inherits the global auto-sort flag.
     */
    private void addCollection(final EditText editText, final AlertDialog alertDialog, final View c) {
        final BusCollectionModel model = new BusCollectionModel();
        model.CollectionId = UUID.randomUUID().toString();
        model.Name = editText.getText().toString();

        for (final BusCollectionModel m : collections) {
            if (m.Name.equals(model.Name)) {
                Toast.makeText(context, R.string.collection_duplicate, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        alertDialog.dismiss();
        collections.add(model);
        model.save();

        Toast.makeText(context, getString(R.string.collection_add_success, model.Name), Toast.LENGTH_SHORT).show();
        Analytics2.logEvent(context, "route", "collection add", model.Name);

        if (PrefUtil.getBoolean(context, "pref_stop_collection_sort", false)) {
            PrefUtil.putBoolean(context, "pref_stop_collection_sort_" + model.CollectionId, true);
        }

        // The pager is rebuilt so the new page and tab appear, and the change is backed up.
        refreshCollections(false);
        CollectionSyncHelper.autoBackup(context);
    }

    public final void showRenameDialog(final int position) {
        final View view = View.inflate(new ContextThemeWrapper(context, theme.getAlertDialogStyle()), R.layout.dialog_bus_add, null);
        final EditText editText = view.findViewById(R.id.editText);
        // The position indexes sortCollections, the sort dialog's copy that includes the add
        // entry.
        final String oldName = sortCollections.get(position).Name;
        final AlertDialog alertDialog = new AlertDialog.Builder(context, theme.getAlertDialogStyle())
                .setView(view)
                .setTitle(getString(R.string.collection_rename, oldName))
                .setPositiveButton(R.string.confirm, null)
                .setNegativeButton(R.string.cancel, null).create();
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        alertDialog.show();

        final Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // As in the add dialog, the listener is set after show() so a duplicate name keeps the
        // dialog open.
        button.setOnClickListener(c -> renameCollection(position, editText, alertDialog, c));
        // The text is set before the watcher is added, so the button keeps its default enabled
        // state for the prefilled name.
        editText.setText(oldName);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                button.setEnabled(editText.length() > 0);
            }

            @Override
            public void afterTextChanged(final Editable s) {

            }
        });
    }

    private void renameCollection(final int position, final EditText editText, final AlertDialog alertDialog, final View c) {
        // The new name is applied to a copy so the duplicate check below compares against the
        // names still stored.
        final BusCollectionModel model = new BusCollectionModel();
        model.clone(sortCollections.get(position));
        model.Name = editText.getText().toString();

        for (final BusCollectionModel m : collections) {
            if (m.Name.equals(model.Name)) {
                Toast.makeText(context, R.string.collection_duplicate, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        alertDialog.dismiss();

        // The collection is found by id in the live list, renamed and saved; notifyDataSetChanged
        // recreates the collection pages and their titles.
        for (BusCollectionModel m : collections) {
            if (m.CollectionId.equals(model.CollectionId)) {
                m.Name = model.Name;
                m.save();
                pagerAdapter.notifyDataSetChanged();
                Toast.makeText(context, getString(R.string.collection_rename_success, model.Name), Toast.LENGTH_SHORT).show();
                Analytics2.logEvent(context, "route", "collection rename", model.Name);
                CollectionSyncHelper.autoBackup(context);
                break;
            }
        }
    }

    public final void showRemoveCollectionDialog() {
        // Entry 0, the "all" collection, cannot be removed, so a list of one offers nothing.
        if (collections.size() <= 1) {
            Toast.makeText(context, R.string.collection_null_hint, Toast.LENGTH_SHORT).show();
            return;
        }

        final String[] items = new String[collections.size() - 1];
        // The choice list skips entry 0, so choice index which maps to collections.get(which + 1).
        for (int i = 1; i < collections.size(); i++) {
            items[i - 1] = collections.get(i).Name;
        }
        final List<BusCollectionModel> select = new ArrayList<>();
        new AlertDialog.Builder(context, theme.getAlertDialogStyle())
                .setTitle(R.string.collection_remove)
                .setMultiChoiceItems(items, new boolean[items.length], (d, which, isChecked) -> {
                    if (isChecked) {
                        select.add(collections.get(which + 1));
                    } else {
                        select.remove(collections.get(which + 1));
                    }
                })
                .setPositiveButton(R.string.confirm, (d, which) -> {
                    // A second confirmation shows the number of chosen collections; an empty
                    // choice deletes nothing.
                    new AlertDialog.Builder(context, theme.getAlertDialogStyle())
                            .setMessage(getString(R.string.remove_stop_confirm, select.size()))
                            .setPositiveButton(R.string.confirm, (dd, ww) -> {
                                if (select.size() > 0) {
                                    deleteCollections(select);
                                }
                            })
                            .setNegativeButton(R.string.cancel, null).show();
                })
                .setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * Removes the chosen collections with their stop and bike rows and refreshes any widget that
     * may have lost its last copy of a stop. It then reselects the page that was showing, and
     * offers undo through a snackbar.
     */
    public final void deleteCollections(final List<BusCollectionModel> select) {
        final int currentPosition = getCurrentPage();

        String currentCollectionId = null;
        // The visible collection is remembered by id, since its page index may change after
        // removal.
        if (currentPosition != 0) {
            currentCollectionId = collections.get(currentPosition - 1).CollectionId;
        }

        List<Object> deletedItems = new ArrayList<>();
        boolean cancelBusWidget = false;
        boolean cancelBikeWidget = false;
        for (final BusCollectionModel combo : select) {
            Analytics2.logEvent(context, "route", "collection remove", combo.Name);
            collections.remove(combo);

            final List<BusStopCollectionModel> stops = LitePal.where("collectionId = ?", combo.CollectionId).find(BusStopCollectionModel.class);
            for (final BusStopCollectionModel stop : stops) {
                // Counts rows across all collections with the same route, stop, direction, area
                // and park flag; a count of one means this row is the last copy of that stop.
                int itemCount = LitePal.where("routeID = ? and stopID = ? and goBack = ? and area = ? and isScienceParkBusRoute = ?",
                        stop.routeID, stop.stopID, Integer.toString(stop.goBack), stop.area, stop.isScienceParkBusRoute ? "1" : "0").count(BusStopCollectionModel.class);
                if (itemCount <= 1) { // will remove
                    cancelBusWidget = true;
                }

                deletedItems.add(stop);
            }

            final List<BikeCollectionModel> bikeStops = LitePal.where("collectionId = ?", combo.CollectionId).find(BikeCollectionModel.class);
            for (BikeCollectionModel bikeStop : bikeStops) {
                int itemCount = LitePal.where("stationId = ? and area = ?",
                        bikeStop.getStationId(), Integer.toString(bikeStop.getArea())).count(BikeCollectionModel.class);
                if (itemCount <= 1) {
                    cancelBikeWidget = true;
                }

                deletedItems.add(bikeStop);
            }

            LitePal.deleteAll(BusCollectionModel.class, "CollectionId = ?", combo.CollectionId);
        }

        // Rows are deleted only after every count has been taken.
        for (Object m : deletedItems) {
            if (m instanceof BusStopCollectionModel) {
                ((BusStopCollectionModel) m).delete();
            } else {
                ((BikeCollectionModel) m).delete();
            }
        }

        // The widget is asked to update without fetching new data.
        if (cancelBusWidget) {
            final Intent mIntent = new Intent(context, BusWidgetProvider.class);
            mIntent.setAction("eldevik.busplus.bus.APPWIDGET_UPDATE_ACTION");
            mIntent.putExtra("updateData", false);
            context.sendBroadcast(mIntent);
        }

        if (cancelBikeWidget) {
            final Intent mIntent = new Intent(context, BikeWidgetProvider.class);
            mIntent.setAction("eldevik.busplus.bike.APPWIDGET_UPDATE_ACTION");
            mIntent.putExtra("updateData", false);
            context.sendBroadcast(mIntent);
        }

        refreshCollections(false);

        if (!TextUtils.isEmpty(currentCollectionId)) {
            // If the visible collection still exists, its new page is selected; otherwise page 1,
            // the "all" collection, is used. With no collection visible before, page 0 is
            // selected.
            int newIndex = 1;
            for (int i = 0; i < collections.size(); i++) {
                if (collections.get(i).CollectionId.equals(currentCollectionId)) {
                    newIndex = i + 1;
                    break;
                }
            }

            binding.viewPager.setCurrentItem(newIndex);
        } else {
            binding.viewPager.setCurrentItem(0);
        }

        showRemoveSnackbar(deletedItems, null, select);
    }

    public void showRemoveStopSnackbar(final List<Object> deletedItems, final String stopName) {
        showRemoveSnackbar(deletedItems, stopName, null);
    }

    public final void showRemoveSnackbar(final List<Object> deletedItems, final String stopName, final List<BusCollectionModel> select) {
        // The message names the stop when one is given; otherwise it depends on whether
        // collections or several stops were removed.
        final String content = TextUtils.isEmpty(stopName) ? (select == null ? getString(R.string.remove_stops_success) : getString(R.string.remove_route_success)) : getString(R.string.remove_stop_success, stopName);
        final Snackbar snackbar = Snackbar.make(binding.coordinatorLayout, content, Snackbar.LENGTH_LONG)
                .setAction(R.string.recovery, v -> undoRemove(stopName, select, deletedItems, v))
                .addCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(final Snackbar transientBottomBar, final int event) {
                        super.onDismissed(transientBottomBar, event);
                        // Unless undo was pressed, the removed collections' sort flags are
                        // deleted; after undo they stay so the restored collections keep their
                        // mode.
                        if (event != Snackbar.Callback.DISMISS_EVENT_ACTION && select != null) {
                            for (final BusCollectionModel model : select) {
                                PrefUtil.remove(context, "pref_stop_collection_sort_" + model.CollectionId);
                            }
                        }
                    }
                });
        snackbar.setBackgroundTint(theme.getPrimaryLight());
        snackbar.setTextColor(theme.getWindowBackground());

        snackbar.setActionTextColor(theme.getGradientColor0());

        MaterialButton snackbarButton = snackbar.getView().findViewById(R.id.snackbar_action);
        if (snackbarButton != null) {
            snackbarButton.setRippleColor(ColorStateList.valueOf(AppUtils.withAlpha(theme.getGradientColor0(), 50)));
        }
        snackbar.show();

        // A backup runs as soon as the snackbar is shown, before the undo window ends.
        CollectionSyncHelper.autoBackup(context);
    }

    public void showFadingView() {
        // The icon is shown and its running animation cleared, so calling this again restarts the
        // fade.
        binding.notificationImageView.setVisibility(View.VISIBLE);
        binding.notificationImageView.clearAnimation();

        final Animation anim = AnimationUtils.loadAnimation(context, R.anim.precious);
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(final Animation animation) {
            }

            public void onAnimationRepeat(final Animation animation) {
            }

            public void onAnimationEnd(final Animation animation) {
                if (!isAdded()) {
                    return;
                }

                // The icon is hidden again when the animation ends, unless the fragment is gone by
                // then.
                binding.notificationImageView.setVisibility(View.GONE);
            }
        });
        binding.notificationImageView.startAnimation(anim);
    }

    /**
     * Offers the widget intro once stops exist. It returns true only when the dialog is shown. If
     * a widget already exists, the intro is marked done without a dialog.
     */
    public final boolean showWidgetIntroIfNeeded() {
        if (!PrefUtil.getBoolean(context, "pref_widget_intro", false) && LitePal.count(BusStopCollectionModel.class) > 0) {
            final int count = LitePal.count(BusStopWidgetModel.class);
            if (count > 0) {
                PrefUtil.putBoolean(context, "pref_widget_intro", true);
                return false;
            }

            new AlertDialog.Builder(context, theme.getAlertDialogStyle())
                    .setTitle(R.string.route_widget_title)
                    .setMessage(getString(R.string.route_widget_content, "✨"))
                    .setPositiveButton(R.string.try_now, (d, which) -> {
                        Analytics2.logEvent(context, "widget", "intro", "go");
                        PrefUtil.putBoolean(context, "pref_widget_intro", true);
                        startActivity(new Intent(context, WidgetSettingActivity.class));
                    })
                    .setNegativeButton(R.string.try_next_time, (d, which) -> Analytics2.logEvent(context, "widget", "intro", "next time"))
                    .setNeutralButton(R.string.do_not_ask_me, (d, which) -> {
                        Analytics2.logEvent(context, "widget", "intro", "skip");
                        PrefUtil.putBoolean(context, "pref_widget_intro", true);
                    }).show();
            return true;
        }
        return false;
    }

    /**
     * Opens the reorder dialog on a copy of collections plus an add entry. On confirm, the list is
     * rebuilt without that entry, the table is rewritten in the new order, the pager is rebuilt
     * and the page that was showing is selected again.
     */
    public final void showSortCollectionDialog() {
        final View view = View.inflate(context, R.layout.dialog_bus_sort, null);

        final View divider = view.findViewById(R.id.view_top_divider);
        final View bottomDivider = view.findViewById(R.id.view_bottom_divider);
        sortDialog = new AlertDialog.Builder(context, theme.getAlertDialogStyle())
                .setView(view)
                .setTitle(R.string.collection_sort)
                .setPositiveButton(R.string.confirm, (d, w) -> {
                    List<BusCollectionModel> oldCollections = collections;
                    int currentPosition = getCurrentPage();
                    // The dialog is opened from the collection menu, so the visible page is a
                    // collection page and page - 1 is its entry.
                    String currentCollectionId = oldCollections.get(currentPosition - 1).CollectionId;

                    collections = new ArrayList<>();
                    // The trailing add entry is dropped; everything before it is the new order.
                    collections.addAll(sortCollections.subList(0, sortCollections.size() - 1));

                    // The table is cleared and refilled in the new order, since loadCollections
                    // reads collections back in database order.
                    LitePal.deleteAll(BusCollectionModel.class);
                    for (final BusCollectionModel model : collections) {
                        final BusCollectionModel newModel = new BusCollectionModel();
                        newModel.clone(model);
                        newModel.save();
                    }

                    refreshCollections(false);

                    int newIndex = 1;
                    for (int i = 0; i < collections.size(); i++) {
                        if (collections.get(i).CollectionId.equals(currentCollectionId)) {
                            newIndex = i + 1;
                            break;
                        }
                    }
                    // The visible collection is found by id in the new order; if missing, page 1
                    // is used.
                    binding.viewPager.setCurrentItem(newIndex);

                    CollectionSyncHelper.autoBackup(context);
                })
                .setNegativeButton(R.string.cancel, null).create();

        final RecyclerView recyclerView = view.findViewById(R.id.recyclerView);

        sortCollections = new ArrayList<>();
        // The copy holds the same model objects as collections, so renames through it reach the
        // live list.
        sortCollections.addAll(collections);

        final BusCollectionModel model = new BusCollectionModel();
        model.Name = getString(R.string.collection_add);
        sortCollections.add(model);

        final ItemTouchHelper touchHelper = new ItemTouchHelper(new CollectionDragCallback());
        sortAdapter = new CollectionAdapter(touchHelper);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new NpaLinearLayoutManager(context));
        recyclerView.setAdapter(sortAdapter);
        recyclerView.setEdgeEffectFactory(new RecyclerView.EdgeEffectFactory() {
            @Override
            public EdgeEffect createEdgeEffect(final RecyclerView view, final int direction) {
                final EdgeEffect edgeEffect = new EdgeEffect(context);
                edgeEffect.setColor(theme.getGradientColor0());
                return edgeEffect;
            }
        });
        touchHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null) {
                    return;
                }

                int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                int firstCompletelyVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                int lastCompletelyVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();

                // Dividers appear only when content is cut off: the bottom one hides once the last
                // row is fully visible, and the top one hides once row 0 is fully visible.
                if (lastVisiblePosition == lastCompletelyVisiblePosition && lastVisiblePosition == layoutManager.getItemCount() - 1) {
                    bottomDivider.setVisibility(View.GONE);
                } else {
                    bottomDivider.setVisibility(View.VISIBLE);
                }

                if (firstVisiblePosition == firstCompletelyVisiblePosition && firstVisiblePosition == 0) {
                    divider.setVisibility(View.GONE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        sortDialog.show();
    }

    /**
     * Highlights the collection menu button; the highlight cannot be dismissed without a tap, and
     * a tap on the target opens the menu.
     */
    public void showRouteShowcase() {
        TapTarget builder = TapTarget.forView(searchBinding.menuView, getString(R.string.route_showcase_title), getString(R.string.route_showcase_content))
                .outerCircleColor(R.color.colorAccent)
                .targetCircleColor(R.color.white)
                .titleTextSize(20)
                .descriptionTextSize(16)
                .textColor(R.color.white)
                .dimColor(R.color.busPlus_dark_900)
                .drawShadow(true)
                .cancelable(false)
                .tintTarget(true)
                .transparentTarget(false);
        TapTargetView.showFor((BaseActivity2) context, builder, new TapTargetView.Listener() {
            @Override
            public void onTargetClick(final TapTargetView view) {
                super.onTargetClick(view);
                showSearchMenu(searchBinding.menuView);
            }
        });
    }

    /**
     * Uses the same id-then-name-then-index-1 lookup as loadWeather to preselect the stored area;
     * choosing stores the area id and reloads the weather.
     */
    private void showWeatherAreaPicker(final View v) {
        final List<String> areaName = new ArrayList<>(Arrays.asList(ColorHelper.getLocalizedStringArray(context, Locale.TAIWAN, R.array.weatherAreaName)));
        final List<String> areaId = Arrays.asList(getResources().getStringArray(R.array.weatherAreaId));

        int areaIndex = areaId.indexOf(PrefUtil.getString(context, "pref_weather_area", null));
        final String currentArea = PrefUtil.getString(context, "pref_weather_area", null);
        if (areaIndex == -1 && !TextUtils.isEmpty(currentArea)) {
            areaIndex = areaName.indexOf(currentArea);
        }
        if (areaIndex == -1) {
            areaIndex = 1;
        }

        new AlertDialog.Builder(context, theme.getAlertDialogStyle())
                .setSingleChoiceItems(R.array.weatherAreaName, areaIndex, (d, which) -> {
                    d.dismiss();
                    PrefUtil.putString(context, "pref_weather_area", areaId.get(which));
                    loadWeather();

                    Analytics2.logEvent(context, "weather", "select", areaName.get(which));
                })
                .setTitle(R.string.weather_title).show();
    }

    /**
     * Shows the questionnaire dot when no routes are stored. Otherwise the dot is shown when the
     * app version differs from the stored one, three days have passed since the first stored check
     * time and the dot has not been turned off.
     */
    public final void checkQuestionnaire() {
        if (LitePal.count(BusRouteModel.class) == 0) { // no routes
            setQuestionnaireDotVisible(true);
        } else {
            final boolean disableDot = PrefUtil.getBoolean(context, "questionnaire_disable_dot", false);
            if (AppUtils.getVersionCode(context) != PrefUtil.getLong(context, "questionnaire_version", 0L)) {
                // The first check time is stored once and then kept; three days are added to a
                // loaded copy, so the stored value does not move forward.
                Calendar calendar = (Calendar) PrefUtil.getObject(context, "questionnaire_date", Calendar.class);
                if (calendar == null) {
                    calendar = Calendar.getInstance();
                    PrefUtil.putObject(context, "questionnaire_date", calendar);
                }
                calendar.add(Calendar.DATE, 3);

                final Calendar currentTime = Calendar.getInstance();
                if (currentTime.after(calendar) && !disableDot) {
                    setQuestionnaireDotVisible(true);
                }
            }
        }
    }

    public void setQuestionnaireDotVisible(final boolean shouldVisible) {
        // searchBinding is null before the view is first created, in which case the call does
        // nothing.
        if (searchBinding != null) {
            searchBinding.questionnaireDot.setVisibility(shouldVisible ? View.VISIBLE : View.GONE);
        }
    }
}
