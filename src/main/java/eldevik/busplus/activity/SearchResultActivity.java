/*
 * Shows bus route search results for a query and lets the user refine them with a custom on-screen
 * keyboard, area filter tags and an area mask dialog. restoreState reads the query, area mask and
 * selected tags, then setupViews builds the list, toolbar and keyboard and calls runSearch, which
 * searches online or, without a network, runs SearchRouteTask on local data. Both paths report
 * back through onSearchCompleted, which stores results and filters, and then
 * rebuildSelectedResults, buildFilterTags and refreshResultList work out what the adapter shows.
 * The result list mixes String area headers with BusRouteModel routes, and getVisibleItems picks
 * either all results or the selected-tag subset. A native ad, or a placeholder built from an
 * AdLoadError, is loaded after a random delay.
 */
package eldevik.busplus.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EdgeEffect;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.AdChoicesView;
import com.google.android.gms.ads.nativead.FixedNativeAdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import eldevik.busplus.AbTestHelper;
import eldevik.busplus.ActivitySearchResultBinding;
import eldevik.busplus.AdLoadError;
import eldevik.busplus.Analytics;
import eldevik.busplus.Analytics2;
import eldevik.busplus.AppUtils;
import eldevik.busplus.BaseActivity;
import eldevik.busplus.BusPanelBinding;
import eldevik.busplus.NativeAdCallback;
import eldevik.busplus.NativeAdHelper;
import eldevik.busplus.PrefUtil;
import eldevik.busplus.R;
import eldevik.busplus.RouteFilter;
import eldevik.busplus.RouteNameUtil;
import eldevik.busplus.SearchResultCallback;
import eldevik.busplus.SearchRouteTask;
import eldevik.busplus.SpaceItemDecoration;
import eldevik.busplus.SuggestionStore;
import eldevik.busplus.ThemeHelper;
import eldevik.busplus.ThemeHelper.ThemeStyle;
import eldevik.busplus.ToolbarSearchBinding;
import eldevik.busplus.TrainApi;
import eldevik.busplus.libs.SpeedyLinearLayoutManager;
import eldevik.busplus.models.BusRouteModel;
import eldevik.busplus.models.SuggestionModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.litepal.LitePal;

/**
 * Serves as its own editor-action listener and text watcher for the toolbar search field, and as
 * the SearchResultCallback handed to both the online and the offline search.
 */
public class SearchResultActivity extends BaseActivity implements TextView.OnEditorActionListener, TextWatcher,
        SearchResultCallback {

    /**
     * Only one of nativeAd and fakeAd is non-null after a load callback, and showAdView checks
     * fakeAd first to decide which one to render.
     */
    public NativeAd nativeAd;
    public AdLoadError fakeAd;
    /**
     * The custom keyboard panel, taken from the activity binding in onCreate; its root view is the
     * one bottomSheet drives.
     */
    public BusPanelBinding contentBinding;
    /**
     * Area IDs sent with each search. After restoreState or applyAreaMask, "1,2" no longer
     * appears, and "1" and "2" are both present if any of the three was.
     */
    public List<String> areaMask = new ArrayList<>();
    /**
     * area is read once from the intent; query is the text last searched, which submitQuery
     * compares against new input.
     */
    public String area, query;
    public ActivitySearchResultBinding binding;
    public ToolbarSearchBinding toolbarBinding;
    public SpaceItemDecoration listDecoration;
    public SearchResultAdapter adapter;
    /**
     * Connection onto the search field that the custom keyboard uses to insert or delete at the
     * cursor; it is created in setupToolbar.
     */
    public InputConnection inputConnection;
    public BottomSheetBehavior<View> bottomSheet;
    /**
     * Area names of the activated filter tags. When this list is non-empty, the list shows
     * selectedResults instead of results.
     */
    public List<String> selectedTags;
    /**
     * results holds area-name String headers, each followed by its BusRouteModel routes;
     * selectedResults is the part of results that belongs to selectedTags.
     */
    public List<Object> results, selectedResults;
    /**
     * One RouteFilter per area from the latest search. Each areaName labels a tag and matches a
     * header string in results.
     */
    public List<RouteFilter> filters;
    public ThemeStyle theme;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivitySearchResultBinding.inflate(getLayoutInflater());
        contentBinding = binding.keyboardPanel;

        setContentView(binding.getRoot());
        // restoreState must run before setupViews, because setupViews reads the theme, query and
        // areaMask that restoreState sets.
        restoreState(savedInstanceState);
        setupViews();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any editor action on the search field submits the query, whatever actionId is. Other
        // views fall through and return false.
        switch (v.getId()) {
            case R.id.editText_search:
                submitQuery();
                return true;
        }

        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search panel and leaves the activity only when the panel is
        // already gone.
        if (binding.layoutSearchPanel.getVisibility() == View.VISIBLE) {
            hideSearchPanel();
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The "mask" key stored here holds the selected filter tags, not the area mask.
        // restoreState reads it back into selectedTags, while areaMask comes from the intent's own
        // "mask" extra.
        outState.putString("query", query);
        outState.putString("mask", new Gson().toJson(selectedTags));
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics2.logScreen(this, "Search Result Screen");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Ignore
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The clear button and the submit key (button19) are on only while the field has text and
        // the search panel is open, so text set while the panel is hidden leaves them off.
        if (s.toString().length() != 0 && binding.layoutSearchPanel.getVisibility() == View.VISIBLE) {
            toolbarBinding.buttonClear.setVisibility(View.VISIBLE);
            contentBinding.button19.setEnabled(true);
        } else {
            toolbarBinding.buttonClear.setVisibility(View.INVISIBLE);
            contentBinding.button19.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Ignore
    }

    /**
     * Callback that called when the direction button is clicked
     *
     * @param view The button that has been clicked.
     */
    private void onDirectionClicked(View view) {
        Analytics2.logEvent(this, "search result", "click", "direction");
        // Returns RESULT_OK to the calling activity with no data attached, then closes.
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Callback that called when the report button of the not found section is clicked
     *
     * @param view The button that has been clicked.
     */
    private void onReportFooterClicked(View view) {
        Analytics2.logEvent(this, "search result", "click", "report");
        AppUtils.openUrl(this, "https://chat.example/support?ref=android_route_not_found");
    }

    /**
     * Callback that called when the delete key is long clicked
     *
     * @param view The button that has been clicked.
     * @return Always return true, because this callback need to consume the long click event
     */
    private boolean onClearLongClicked(View view) {
        // A long press on the delete key empties the whole field, while a click removes one
        // character.
        toolbarBinding.editTextSearch.setText(null);
        return true;
    }

    /**
     * Callback that called when the filter area button is clicked
     *
     * @param view The button that has been clicked.
     */
    private void onFilterClicked(View view) {
        Analytics2.logEvent(this, "search result", "click", "set up filter area");
        showAreaFilterDialog();
    }

    /**
     * Callback that called when reload ad
     *
     * @param view The button that has been clicked.
     */
    private void reloadAd(View view) {
        // The view argument is unused; it only makes the method match the listener shape passed to
        // NativeAdHelper.loadNativeAd.
        loadAds();
    }

    /**
     * Callback that called when fake ad clicked.
     *
     * @param view The button that has been clicked.
     */
    private void onFakeAdClicked(View view) {
        // Clicks are ignored when no placeholder ad is shown.
        if (fakeAd == null) {
            return;
        }

        Analytics2.logEvent(this, "adblock", "click", "fake ad");

        // With no intent attached, the purchase page opens; otherwise the ad's own intent is
        // started. In both cases a new ad is requested afterwards.
        if (fakeAd.getIntent() == null) {
            NativeAdHelper.openPurchasePage(this);
        } else {
            startActivity(fakeAd.getIntent());
        }

        loadAds();
    }

    /**
     * Callback that called when report not found route button clicked
     *
     * @param view The button that has been clicked
     */
    private void onReportButtonClicked(View view) {
        Analytics2.logEvent(this, "search result", "click", "report");
        AppUtils.openUrl(this, "https://chat.example/support?ref=android_route_not_found");
    }

    /**
     * Callback that called when a key of the custom keyboard is clicked
     *
     * @param views All keys of the keyboard, in the order of the keyboard string array
     * @param view  The key that has been clicked.
     */
    private void onKeyboardKeyClicked(List views, View view) {
        // Labels are matched to keys by position: index n in views uses keyboardKeys[n]. The views
        // list built in setupKeyboard must therefore keep the order of the keyboard array.
        String[] keyboardKeys = getResources().getStringArray(R.array.keyboard);
        int keyIndex = views.indexOf(view);

        String editText;

        BusPanelBinding bd = contentBinding;
        // These ten keys add their label at the cursor through inputConnection. Every other label
        // key replaces the whole field instead.
        if (view == bd.button2 || view == bd.button3 || view == bd.button4 ||
            view == bd.button7 || view == bd.button8 || view == bd.button9 ||
            view == bd.button12 || view == bd.button13 || view == bd.button14 ||
            view == bd.button17) {
            // Insert the key's text at the cursor
            if (keyIndex <= -1 || keyIndex >= keyboardKeys.length) {
                return;
            }

            // commitText with newCursorPosition 1 leaves the cursor just after the inserted label.
            // A view missing from views gives index -1 and was dropped by the range check above.
            inputConnection.commitText(keyboardKeys[keyIndex], 1);
        } else if (view == contentBinding.button18) {
            // getSelectedText(0) returns the selected text without styling. With nothing selected,
            // the one character before the cursor is removed; otherwise committing an empty string
            // replaces the selection.
            if (TextUtils.isEmpty(inputConnection.getSelectedText(0))) {
                // no selection, so delete previous character
                inputConnection.deleteSurroundingText(1, 0);
            } else {
                inputConnection.commitText("", 1);
            }
        } else if (view == contentBinding.button19) {
            // The submit key goes through the same path as the IME action in onEditorAction.
            submitQuery();
        } else if (view == contentBinding.overflowScroll || view == contentBinding.divider || view == contentBinding.buttonsLayout) {
            // Do Nothing
        } else {
            // Replace the search text with the key's text
            if (keyIndex <= -1 || keyIndex >= keyboardKeys.length) {
                return;
            }

            // Replaces the field with the label and puts the cursor at its end; for example, a
            // three-character label gives selection 3.
            editText = keyboardKeys[keyIndex];
            toolbarBinding.editTextSearch.setText(editText);
            toolbarBinding.editTextSearch.setSelection(editText.length());
        }
    }

    /**
     * Callback that called when [search] edit text on touch
     *
     * @param v     The search edit text
     * @param event The search edit text touch event
     * @return Always return false. Because this callback did not consume the on touch event
     */
    private boolean onInputTouched(View v, MotionEvent event) {
        // Every touch opens or refreshes the panel. Returning false lets the EditText still handle
        // the touch, so focus and cursor placement work as usual.
        showSearchPanel();
        return false;
    }

    /**
     * Callback that called when the clear button in the toolbar is clicked
     *
     * @param view The button that has been clicked.
     */
    private void onClearClicked(View view) {
        toolbarBinding.editTextSearch.setText(null);
    }

    /**
     * Callback that called when [change keyboard] button clicked
     *
     * @param view The button that has been clicked.
     */
    private void toggleKeyboard(View view) {
        // The activated state of layoutKeyboardSwitch records which keyboard is chosen: false
        // means the custom one and true the system one. It is flipped first, so the branch below
        // acts on the new choice.
        toolbarBinding.layoutKeyboardSwitch.setActivated(!toolbarBinding.layoutKeyboardSwitch.isActivated());

        if (!toolbarBinding.layoutKeyboardSwitch.isActivated()) {
            Analytics2.logAction(this, "keyboard", "switch to custom");

            // Turning off soft input on focus stops the system keyboard from coming back when the
            // field regains focus while the custom keyboard is in use.
            toolbarBinding.editTextSearch.setShowSoftInputOnFocus(false);
            InputMethodManager inputManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(toolbarBinding.editTextSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

            bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            Analytics2.logAction(this, "keyboard", "switch to system");

            toolbarBinding.editTextSearch.setShowSoftInputOnFocus(true);
            AppUtils.showKeyboard(this, toolbarBinding.editTextSearch);
            // The system keyboard replaces the panel, so the sheet is hidden while the panel
            // layout itself stays visible.
            bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        }

        toolbarBinding.viewKeyboardHint.setVisibility(View.GONE);

        // Stored so that setupToolbar hides the hint on later launches.
        PrefUtil.putBoolean(this, "pref_change_keyboard_has_clicked", true);
    }

    /**
     * Callback that called when long click on tags
     *
     * @param view The tag
     * @return Always return true, because this callback need to consume the long click event
     */
    private boolean onTagLongClicked(View view) {
        final String tag = (String) view.getTag();

        // While a selection exists, a long press on an unselected tag does nothing, because that
        // tag's header is not among the visible items.
        if (selectedTags.size() > 0 && !selectedTags.contains(tag)) {
            return true;
        }

        if (getVisibleItems() != null) {
            // The tag's area name equals a header String in the visible items, so indexOf finds
            // the header row; for example, tag "B" in ["A", r1, "B", r2] gives position 2.
            int position = getVisibleItems().indexOf(tag);
            if (position != -1) {
                binding.recyclerView.smoothScrollToPosition(position);
            }
        }

        return true;
    }

    /**
     * Scroll back to the start
     */
    private void scrollToTop() {
        binding.scrollView.smoothScrollTo(0, 0);
    }

    /**
     * Callback that called when tags clicked.
     * Perform tags on or off state.
     *
     * @param view Clicked view.
     */
    private void toggleTagSelection(View view) {
        String tag = (String) view.getTag();

        // A click toggles the tag in and out of selectedTags and mirrors that in the view's
        // activated state.
        if (selectedTags.contains(tag)) {
            selectedTags.remove(tag);
            view.setActivated(false);
        } else {
            selectedTags.add(tag);
            view.setActivated(true);
        }

        // The subset is rebuilt before the refresh so that the adapter's count and items agree.
        rebuildSelectedResults();
        refreshResultList();
    }

    /**
     * Show filter area dialog
     */
    public final void showAreaFilterDialog() {
        // busMaskName and busMaskId are parallel arrays: entry i of the first labels entry i of
        // the second.
        String[] busMaskName = getResources().getStringArray(R.array.busMaskName);
        String[] busAreaMask = getResources().getStringArray(R.array.busMaskId);
        int count = busMaskName.length;
        boolean[] flag = new boolean[count];
        Arrays.fill(flag, true);
        // The preference holds a JSON list of area IDs. When it is absent or empty, every ID
        // counts as chosen and every box starts checked.
        List<String> busMask = new Gson().fromJson(PrefUtil.getString(this, "pref_search_filter", ""), new TypeToken<List<String>>() {
        }.getType());

        // Move bus mask to flag
        if (busMask == null || busMask.size() == 0) {
            busMask = new ArrayList<>(Arrays.asList(busAreaMask));
        }

        for (int i = 0; i < count; i++) {
            // A box is checked exactly when its ID is in the stored or default list.
            flag[i] = busMask.contains(busAreaMask[i]);
        }

        // Checkbox changes edit only this copy. The preference and areaMask change only when
        // Confirm calls applyAreaMask; Cancel throws the copy away.
        final List<String> list = new ArrayList<>(busMask);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, theme.getAlertDialogStyle());
        dialogBuilder.setMultiChoiceItems(busMaskName, flag, (dialog, which, isChecked) -> {
            if (!isChecked) {
                list.remove(busAreaMask[which]);
            } else if (!list.contains(busAreaMask[which])) {
                list.add(busAreaMask[which]);
            }
        })
                .setTitle(R.string.area_mask_title)
                .setPositiveButton(R.string.confirm, (dialog, which) -> applyAreaMask(list, dialog, which))
                .setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * Save filter configuration to shared preference.
     *
     * @param list     Filter configuration
     * @param dialog   Unused
     * @param which    Unused
     */
    private void applyAreaMask(List<String> list, DialogInterface dialog, int which) {
        // An empty choice is refused with a toast. The dialog still closes, and nothing is saved
        // or searched.
        if (list.size() == 0) {
            Toast.makeText(this, R.string.area_mask_at_least_one, Toast.LENGTH_SHORT).show();
        } else {
            areaMask.clear();
            areaMask.addAll(list);
            Toast.makeText(this, R.string.set_success, Toast.LENGTH_SHORT).show();

            // The preference is written before the area 1/2 rewrite below, so it keeps the IDs
            // exactly as checked and the dialog reopens with the same boxes.
            PrefUtil.putString(this, "pref_search_filter", new Gson().toJson(areaMask));

            // Remove duplicate bus area
            if (areaMask.contains("1,2") || areaMask.contains("1") || areaMask.contains("2")) {
                // Any of "1", "2" or "1,2" turns into the two separate IDs placed at the end:
                // ["1,2", "3"] becomes ["3", "1", "2"], and ["1"] becomes ["1", "2"].
                areaMask.remove("1");
                areaMask.remove("2");
                areaMask.remove("1,2");
                areaMask.add("1");
                areaMask.add("2");
            }

            // The spinner is shown here, and onSearchCompleted hides it when results arrive.
            binding.progressBar.setVisibility(View.VISIBLE);
            runSearch();

            Analytics2.logEvent(this, "route", "area mask", new Gson().toJson(selectedResults));
        }
    }

    @Override
    public void onOnlineSearchFailed() {
        // Falls back to the local search only when the database holds routes with ZIS_ONLINE = 0.
        // Otherwise an empty completion is sent; its own offline check finds no such rows and
        // shows the not-found state.
        if (LitePal.where("ZIS_ONLINE = 0").count(BusRouteModel.class) > 0) {
            new SearchRouteTask(this, this, query, areaMask, area).execute();
        } else {
            onSearchCompleted(new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), true);
        }
    }

    /**
     * Callback that called when route's search has been completed or routes is changed
     *
     * @param fullRoutes     Found full name routes
     * @param abbrevRoutes   Found abbreviation routes
     * @param routeFilters   Filters
     * @param searchOffline  If it is true, runs the offline search when no route was found
     */
    @Override
    public void onSearchCompleted(List<Object> fullRoutes, List<Object> abbrevRoutes, List<RouteFilter> routeFilters, boolean searchOffline) {
        // Activity is finishing, so stop updating views.
        if (isFinishing()) {
            return;
        }

        // The offline retry happens only when the caller asks for it, nothing at all was found and
        // local offline rows exist.
        if (searchOffline && fullRoutes.size() == 0 && abbrevRoutes.size() == 0 &&
            LitePal.where("ZIS_ONLINE = 0").count(BusRouteModel.class) > 0) {
            // Fall back to the offline route search
            new SearchRouteTask(this, this, query, areaMask, area).execute();
            return;
        }

        // Full-name matches come first. Abbreviation matches take their place only when there are
        // no full matches.
        results = fullRoutes;
        filters = routeFilters;

        if (fullRoutes.size() == 0) {
            binding.layoutResultHeader.setVisibility(View.GONE);

            if (abbrevRoutes.size() > 0) {
                results = abbrevRoutes;
                // Clearing the tags makes getVisibleItems return the whole abbreviation list.
                selectedTags.clear();

                binding.layoutAutoFound.setVisibility(View.VISIBLE);
                // The title quoting the search text is updated only when the field is not empty.
                if (!TextUtils.isEmpty(toolbarBinding.editTextSearch.getText())) {
                    binding.textViewAutoFoundTitle.setText(getString(R.string.search_route_not_found, toolbarBinding.editTextSearch.getText().toString()));
                }
                binding.layoutSuggestActions.setVisibility(View.VISIBLE);
                binding.layoutNotFound.setVisibility(View.GONE);

                Analytics2.logEvent(this, "search result", "auto found", routeFilters.toString());
            } else {
                binding.layoutAutoFound.setVisibility(View.GONE);
                binding.layoutSuggestActions.setVisibility(View.GONE);
                binding.layoutNotFound.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(toolbarBinding.editTextSearch.getText())) {
                    binding.textViewNotFoundTitle.setText(getString(R.string.search_route_not_found, toolbarBinding.editTextSearch.getText().toString()));
                }

                Analytics2.logEvent(this, "search result", "not found",
                             toolbarBinding.editTextSearch.getText().toString());
            }
        } else {
            binding.layoutResultHeader.setVisibility(View.VISIBLE);

            binding.layoutAutoFound.setVisibility(View.GONE);
            binding.layoutSuggestActions.setVisibility(View.GONE);
            binding.layoutNotFound.setVisibility(View.GONE);
        }

        // The order matters: the subset is rebuilt against the new results and filters before the
        // tags and the list are drawn from them.
        rebuildSelectedResults();
        buildFilterTags();
        refreshResultList();

        // Posted so that the scroll runs after the view updates queued above.
        binding.scrollView.post(this::scrollToTop);
        binding.progressBar.setVisibility(View.GONE);
    }

    /**
     * Copy changed properties of the current route to the stored route, save it and mark
     * collections to be updated
     *
     * @param currentRoute Current route data
     * @param dbRoute      Route from database with same properties
     */
    private void updateRouteIfChanged(BusRouteModel currentRoute,
                                      BusRouteModel dbRoute) {
        // Set when any of the six compared text fields differs.
        boolean hasChanges = false;

        // A null dbRoute, meaning no stored row matched, leaves the database untouched.
        if (dbRoute != null) {
            // TextUtils.equals treats two nulls as equal, so a field that is null on both sides
            // counts as unchanged.
            if (!TextUtils.equals(dbRoute.getZROUTE_FULL_PATH(), currentRoute.getZROUTE_FULL_PATH())) {
                dbRoute.setZROUTE_FULL_PATH(currentRoute.getZROUTE_FULL_PATH());
                hasChanges = true;
            }
            if (!TextUtils.equals(dbRoute.getZROUTE_DESCRIPTION(), currentRoute.getZROUTE_DESCRIPTION())) {
                dbRoute.setZROUTE_DESCRIPTION(currentRoute.getZROUTE_DESCRIPTION());
                hasChanges = true;
            }
            if (!TextUtils.equals(dbRoute.getZDEPARTURE_NAME_ZH(), currentRoute.getZDEPARTURE_NAME_ZH())) {
                dbRoute.setZDEPARTURE_NAME_ZH(currentRoute.getZDEPARTURE_NAME_ZH());
                hasChanges = true;
            }
            if (!TextUtils.equals(dbRoute.getZDEPARTURE_NAME_EN(), currentRoute.getZDEPARTURE_NAME_EN())) {
                dbRoute.setZDEPARTURE_NAME_EN(currentRoute.getZDEPARTURE_NAME_EN());
                hasChanges = true;
            }
            if (!TextUtils.equals(dbRoute.getZDESTINATION_NAME_ZH(), currentRoute.getZDESTINATION_NAME_ZH())) {
                dbRoute.setZDESTINATION_NAME_ZH(currentRoute.getZDESTINATION_NAME_ZH());
                hasChanges = true;
            }
            if (!TextUtils.equals(dbRoute.getZDESTINATION_NAME_EN(), currentRoute.getZDESTINATION_NAME_EN())) {
                dbRoute.setZDESTINATION_NAME_EN(currentRoute.getZDESTINATION_NAME_EN());
                hasChanges = true;
            }

            // Only a real difference causes a save and sets the flag asking for collections to be
            // updated.
            if (hasChanges) {
                dbRoute.save();
                PrefUtil.putBoolean(this, "pref_should_update_collections", true);
            }
        }
    }

    /**
     * Add the sections of the selected tags to [selectedResults].
     */
    public final void rebuildSelectedResults() {
        // With no selection, selectedResults is left as it is. getVisibleItems then reads results,
        // so an old subset is not shown.
        if (selectedTags.size() == 0) {
            return;
        }

        List<String> tags = new ArrayList<>();

        // Selected tags whose area has no filter in the latest search are dropped from the
        // selection first.
        for (RouteFilter filter : filters) {
            tags.add(filter.areaName);
        }

        Iterator<String> it = selectedTags.iterator();
        while (it.hasNext()) {
            String tag = it.next();
            if (!tags.contains(tag)) {
                it.remove();
            }
        }

        int position;
        // Each selected tag adds its header and the routes after it, up to the next header. With
        // results ["A", r1, r2, "B", r3], tag "B" gives position 3 and adds "B", r3, while tag "A"
        // adds "A", r1, r2 and stops at "B". A tag missing from results gives -1, and the i >= 0
        // test adds nothing for it.
        selectedResults = new ArrayList<>();

        for (String tag : selectedTags) {
            position = results.indexOf(tag);

            for (int i = position; i < results.size() && i >= 0; i++) {
                if (results.get(i) instanceof BusRouteModel || i == position) {
                    selectedResults.add(results.get(i));
                } else {
                    break;
                }
            }
        }
    }

    /**
     * Get item count of result list.
     *
     * @return Item count of result list.
     */
    public final int getResultCount() {
        // The count comes from the same list that getVisibleItems returns, and a null list counts
        // as empty.
        if (selectedTags.size() > 0) {
            return selectedResults == null ? 0 : selectedResults.size();
        } else {
            return results == null ? 0 : results.size();
        }
    }

    /**
     * Get result items.
     *
     * @return Result items.
     */
    public final List<Object> getVisibleItems() {
        // Returns the live list itself, not a copy, so the adapter always reads the latest data.
        if (selectedTags.size() > 0) {
            return selectedResults;
        } else {
            return results;
        }
    }

    /**
     * Restore activity state.
     *
     * @param savedInstanceState Saved instance state.
     */
    public final void restoreState(Bundle savedInstanceState) {
        // Restore busMask
        areaMask = new Gson().fromJson(getIntent().getStringExtra("mask"), new TypeToken<List<String>>() {
        }.getType());

        // The intent's "mask" extra is a JSON list of area IDs. When it is missing, every ID in
        // busAreaId is searched.
        if (areaMask == null) {
            areaMask =
                    new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.busAreaId)));
        }

        // Remove duplicate bus area
        if (areaMask.contains("1,2") || areaMask.contains("1") || areaMask.contains("2")) {
            // The same 1/2 rewrite as in applyAreaMask, applied here to the mask passed in by the
            // intent.
            areaMask.remove("1");
            areaMask.remove("2");
            areaMask.remove("1,2");
            areaMask.add("1");
            areaMask.add("2");
        }

        // Restore area
        area = getIntent().getStringExtra("area");

        // Restore query string
        if (savedInstanceState == null) {
            // On a fresh start the query comes from the intent and there are no tags. After the
            // activity is recreated, the query and the selected tags come from the saved bundle.
            query = getIntent().getStringExtra("query");
        } else {
            query = savedInstanceState.getString("query");
            selectedTags = new Gson().fromJson(savedInstanceState.getString("mask"), new TypeToken<List<String>>() {
            }.getType());
        }

        // selectedTags is always non-null after this point, which getResultCount and
        // getVisibleItems depend on.
        if (selectedTags == null) {
            selectedTags = new ArrayList<>();
        }

        // The theme is read here because every later setup step colors its views from it.
        theme = ThemeHelper.getThemeStyle(this);
    }

    /**
     * Apply theme colors, set up the result list, buttons, toolbar and keyboard, schedule the ad
     * and start the search
     */
    public final void setupViews() {
        DrawableCompat.setTint(binding.progressBar.getIndeterminateDrawable(), theme.getAccentColor());
        adapter = new SearchResultAdapter();

        // Fixed size is declared because list content changes do not resize the RecyclerView
        // itself.
        binding.recyclerView.setHasFixedSize(true);
        binding.recyclerView.setLayoutManager(new SpeedyLinearLayoutManager(this));
        listDecoration = new SpaceItemDecoration();
        binding.recyclerView.addItemDecoration(listDecoration);
        binding.recyclerView.setAdapter(adapter);
        // The overscroll glow on the list uses the theme's accent color.
        binding.recyclerView.setEdgeEffectFactory(new RecyclerView.EdgeEffectFactory() {
            @Override
            public EdgeEffect createEdgeEffect(RecyclerView view, int direction) {
                EdgeEffect edgeEffect = new EdgeEffect(SearchResultActivity.this);
                edgeEffect.setColor(theme.getAccentColor());
                return edgeEffect;
            }
        });

        if (binding.recyclerView.getItemAnimator() != null) {
            // Only the add animation is lengthened. The null check covers a list whose item
            // animator was removed.
            binding.recyclerView.getItemAnimator().setAddDuration(500);
        }

        binding.buttonReport.setRippleColor(ColorStateList.valueOf(AppUtils.withAlpha(theme.getAccentColor(), 50)));
        binding.buttonReport.setTextColor(theme.getAccentColor());
        binding.buttonReport.setOnClickListener(this::onReportButtonClicked);

        ViewCompat.setBackgroundTintList(binding.buttonFilterArea, ColorStateList.valueOf(theme.getAccentColor()));
        binding.buttonFilterArea.setOnClickListener(this::onFilterClicked);

        binding.buttonReportFooter.setRippleColor(ColorStateList.valueOf(AppUtils.withAlpha(theme.getAccentColor(), 50)));
        binding.buttonReportFooter.setTextColor(theme.getAccentColor());
        binding.buttonReportFooter.setOnClickListener(this::onReportFooterClicked);

        ViewCompat.setBackgroundTintList(binding.buttonDirection, ColorStateList.valueOf(theme.getAccentColor()));
        binding.buttonDirection.setOnClickListener(this::onDirectionClicked);

        binding.textViewNotFoundContent.setText(getString(R.string.search_route_not_found_content, "🚀"));

        // setupToolbar creates toolbarBinding and inputConnection, which the keyboard handlers and
        // search callbacks read later.
        setupToolbar();
        // Set random offset
        Handler handler = new Handler();
        // Ad loading starts after a random delay of 0 to 799 ms.
        handler.postDelayed(this::loadAds, new Random().nextInt(800));
        // setupKeyboard also creates bottomSheet, which showSearchPanel and hideSearchPanel need.
        setupKeyboard();

        if (TextUtils.isEmpty(query)) {
            // With no query, focusing the field is posted to the field's message queue; otherwise
            // the search starts at once.
            toolbarBinding.editTextSearch.post(this::focusSearchInput);
        } else {
            runSearch();
        }

        binding.getRoot().setBackgroundColor(theme.getPrimaryDark());
        binding.textViewResultCount.setTextColor(theme.getDividerOverlay());
        binding.layoutAutoFound.setBackgroundColor(theme.getPrimaryDark());
        binding.viewAutoFoundDivider.setBackgroundColor(theme.getSurfaceAlt());
        binding.textViewAutoFoundTitle.setTextColor(theme.getWindowBackground());
        binding.textViewAutoFoundContent.setTextColor(theme.getDividerOverlay());
        binding.textViewAutoFoundSubtitle.setTextColor(theme.getDividerOverlay());
        binding.textViewReportHint.setTextColor(theme.getDividerOverlay());
        binding.textViewFilterHint.setTextColor(theme.getDividerOverlay());
        binding.layoutNotFound.setBackgroundColor(theme.getPrimaryDark());
        binding.viewNotFoundDivider.setBackgroundColor(theme.getSurfaceAlt());
        binding.textViewNotFoundTitle.setTextColor(theme.getDividerOverlay());
        binding.textViewNotFoundContent.setTextColor(theme.getDividerOverlay());
        AppUtils.setEdgeGlowColor(binding.scrollView, theme.getAccentColor());
    }

    /**
     * Reset the list decoration and the list
     */
    public final void stopListAnimations() {
        if (isFinishing()) {
            return;
        }

        // listDecoration is created in setupViews, so the check covers calls made before that.
        if (listDecoration != null) {
            listDecoration.reset();
        }

        // Forces the item offsets to be measured again after the decoration is reset.
        binding.recyclerView.invalidateItemDecorations();
    }

    /**
     * Set up the toolbar with the search input
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void setupToolbar() {
        binding.appBarLayout.setBackground(theme.createGradientDrawable());
        setSupportActionBar(binding.toolbar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            toolbarBinding = ToolbarSearchBinding.inflate(getLayoutInflater());
            // Opening an InputConnection on the field lets the custom keyboard commit and delete
            // text at the cursor as an input method would.
            inputConnection = toolbarBinding.editTextSearch.onCreateInputConnection(new EditorInfo());
            // The field starts with the system keyboard suppressed, so the custom panel is the
            // default input.
            toolbarBinding.editTextSearch.setShowSoftInputOnFocus(false);
            // The watcher is attached before setText(query) below, so onTextChanged also runs for
            // the initial query.
            toolbarBinding.editTextSearch.addTextChangedListener(this);
            toolbarBinding.editTextSearch.setOnEditorActionListener(this);
            toolbarBinding.editTextSearch.setOnTouchListener(this::onInputTouched);

            toolbarBinding.buttonClear.setVisibility(View.INVISIBLE);
            toolbarBinding.buttonClear.setOnClickListener(this::onClearClicked);
            final boolean changeKeyboardHasClicked =
                    PrefUtil.getBoolean(this, "pref_change_keyboard_has_clicked", false);
            // The keyboard hint is shown only until the user has used the keyboard switch once.
            toolbarBinding.viewKeyboardHint.setVisibility(changeKeyboardHasClicked ? View.GONE : View.VISIBLE);
            // The switch stays hidden until showSearchPanel opens the panel.
            toolbarBinding.layoutKeyboardSwitch.setVisibility(View.INVISIBLE);
            toolbarBinding.buttonChangeKeyboard.setOnClickListener(this::toggleKeyboard);

            ActionBar.LayoutParams params =
                    new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
            actionBar.setCustomView(toolbarBinding.getRoot(), params);
            actionBar.setDisplayShowCustomEnabled(true);
            // Removing the content insets lets the MATCH_PARENT custom view span the whole
            // toolbar.
            binding.toolbar.setContentInsetsAbsolute(0, 0);

            // Puts the initial query in the field with the cursor at its end.
            toolbarBinding.editTextSearch.setText(query);
            toolbarBinding.editTextSearch.setSelection(query.length());
        }
    }

    /**
     * Search routes for the current query, online when possible, otherwise offline.
     */
    public final void runSearch() {
        // Both paths show the spinner and pass this activity as the callback, so results always
        // come back through onSearchCompleted or onOnlineSearchFailed.
        if (AppUtils.isNetworkConnected(this)){
            binding.progressBar.setVisibility(View.VISIBLE);
            TrainApi.searchRoutes(this, query, areaMask, area, this);
        } else {
            binding.progressBar.setVisibility(View.VISIBLE);
            new SearchRouteTask(this, this, query, areaMask, area).execute();
        }
    }

    /**
     * Get a query string from search box and run query.
     */
    public final void submitQuery() {
        // An empty field returns without closing the panel, so the user can keep typing.
        if (TextUtils.isEmpty(toolbarBinding.editTextSearch.getText())) {
            return;
        }

        String queryString = toolbarBinding.editTextSearch.getText().toString();

        // The search runs again only when the text differs from the current query. Submitting the
        // same text only closes the panel.
        if (!TextUtils.isEmpty(queryString) && !query.equals(queryString)) {
            query = queryString;
            runSearch();
        }

        hideSearchPanel();
    }

    /**
     * Hide the search panel and the keyboards.
     *
     * @see BusPanelBinding
     */
    public final void hideSearchPanel() {
        // Clean search edit text focus
        toolbarBinding.editTextSearch.clearFocus();

        // The panel, the clear button and the keyboard switch are hidden, then both keyboards are
        // dismissed.
        binding.layoutSearchPanel.setVisibility(View.GONE);
        toolbarBinding.buttonClear.setVisibility(View.INVISIBLE);
        toolbarBinding.layoutKeyboardSwitch.setVisibility(View.INVISIBLE);
        InputMethodManager inputManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(toolbarBinding.editTextSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        // The custom keyboard sheet is hidden as well as the system keyboard.
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Show the search panel with the custom keyboard, or the system keyboard when it is selected
     * and the panel is already shown
     *
     * @see BusPanelBinding
     */
    public final void showSearchPanel() {
        // A touch while the panel is already open with the system keyboard chosen only brings that
        // keyboard up again and leaves the panel as it is.
        if (binding.layoutSearchPanel.getVisibility() == View.VISIBLE && toolbarBinding.layoutKeyboardSwitch.isActivated()) {
            toolbarBinding.editTextSearch.setShowSoftInputOnFocus(true);
            AppUtils.showKeyboard(this, toolbarBinding.editTextSearch);
            return;
        }

        binding.layoutSearchPanel.setVisibility(View.VISIBLE);

        // Opening the panel returns to the custom keyboard: soft input is suppressed and the
        // switch is set to not activated.
        toolbarBinding.editTextSearch.setShowSoftInputOnFocus(false);
        toolbarBinding.editTextSearch.requestFocus();

        Editable editText = toolbarBinding.editTextSearch.getText();

        toolbarBinding.layoutKeyboardSwitch.setActivated(false);

        bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);

        // The submit key and the clear button follow the field's text, just as onTextChanged does
        // while the panel is visible.
        contentBinding.button19.setEnabled(!TextUtils.isEmpty(editText));
        toolbarBinding.buttonClear.setVisibility(TextUtils.isEmpty(editText) ? View.INVISIBLE : View.VISIBLE);
        toolbarBinding.layoutKeyboardSwitch.setVisibility(View.VISIBLE);
    }

    /**
     * Put keyboard cursor in to search edit text.
     */
    private void focusSearchInput() {
        // Called through post from setupViews, so focus is requested once the field's message
        // queue runs.
        toolbarBinding.editTextSearch.requestFocusFromTouch();
    }

    /**
     * Init the custom keyboard, its bottom sheet and colors.
     *
     * @see BusPanelBinding
     */
    public final void setupKeyboard() {
        BusPanelBinding bd = contentBinding;
        // views lists button0 to button39 followed by three non-key views. Its order must match
        // the keyboard string array, because onKeyboardKeyClicked looks labels up by index; the
        // last three are caught by their own branch before any lookup.
        final List views = Arrays.asList(bd.button0, bd.button1, bd.button2, bd.button3, bd.button4, bd.button5, bd.button6,
                bd.button7, bd.button8, bd.button9, bd.button10, bd.button11, bd.button12, bd.button13, bd.button14, bd.button15, bd.button16,
                bd.button17, bd.button18, bd.button19, bd.button20, bd.button21, bd.button22, bd.button23, bd.button24, bd.button25, bd.button26,
                bd.button27, bd.button28, bd.button29, bd.button30, bd.button31, bd.button32, bd.button33, bd.button34, bd.button35, bd.button36,
                bd.button37, bd.button38, bd.button39, bd.overflowScroll, bd.divider, bd.buttonsLayout);
        View.OnClickListener keyClickListener =
                v -> onKeyboardKeyClicked(views, v);

        // Init keyboard
        for (Object v : views) {
            View view = (View) v;

            // Plain TextViews with no text are hidden instead of wired, so blank slots take no
            // clicks; Buttons and non-text views always get the listener.
            if (view instanceof TextView && !(view instanceof Button) && TextUtils.isEmpty(((TextView) view).getText())) {
                // Hide empty text view
                view.setVisibility(View.GONE);
            } else {
                view.setOnClickListener(keyClickListener);
            }
        }

        // Only the delete key has a long-press action, which clears the field.
        contentBinding.button18.setOnLongClickListener(this::onClearLongClicked);

        bottomSheet = BottomSheetBehavior.from(contentBinding.getRoot());
        // With zero peek height and hiding allowed, the sheet is either fully open or hidden, with
        // no collapsed strip.
        bottomSheet.setPeekHeight(0);
        bottomSheet.setHideable(true);
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View sheet, int newState) {
                // A drag is met by snapping straight back to expanded, so dragging does not close
                // the sheet.
                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }

            @Override
            public void onSlide(View sheet, float slideOffset) {
                // Ignore
            }
        });

        // The submit key is tinted with the accent color when enabled. The empty state set matches
        // every other state, so the disabled key gets the fixed color.
        contentBinding.button19.setBackgroundTintList(new ColorStateList(new int[][] {{android.R.attr.state_enabled}, {}}, new int[] {theme.getAccentColor(), 0xFFC9CFD8}));

        AppUtils.setEdgeGlowColor(bd.overflowScroll, theme.getAccentColor());
    }

    /**
     * When routes search has been done, call this method to tell recycler view to refresh
     */
    public final void refreshResultList() {
        // Only routes are counted, not headers: ["A", r1, r2] shows 2.
        int count = 0;

        for (Object item : getVisibleItems()) {
            if (item instanceof BusRouteModel) {
                count++;
            }
        }

        binding.textViewResultCount.setText(getString(R.string.search_result, count));
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // The list jumps back to the top, and then the decoration is reset for the new content.
        binding.recyclerView.smoothScrollToPosition(0);
        stopListAnimations();
    }

    /**
     * Style the ad area and load a native ad, or a fake ad, into it
     */
    public final void loadAds() {
        // Nothing is styled or loaded when ads are disabled, so layoutAd keeps whatever visibility
        // it already had.
        if (!NativeAdHelper.isAdEnabled(this)) {
            return;
        }

        binding.textViewAdLabel.setBackgroundColor(theme.getPrimaryDarkAlt());
        binding.textViewAdLabel.setTextColor(theme.getAccentColor());
        binding.frameLayoutAd.setBackgroundResource(theme.getSelectableBgWithBg());

        // The A/B group picks the layout and the ad unit together, so each group always shows its
        // own layout.
        final boolean adAbTestIsB = AbTestHelper.isInGroup(this, "android_search_ad_abtest_group");
        final int adLayoutId = adAbTestIsB ? R.layout.item_search_result_ad_b :
                R.layout.item_search_result_ad;
        final String adId =
                adAbTestIsB ? "ca-app-pub-XXXXXXXXXXXXXXXX/YOUR_AD_UNIT_ID_B" : "ca-app-pub-XXXXXXXXXXXXXXXX/YOUR_AD_UNIT_ID";

        NativeAdHelper.loadNativeAd(this, adId, this::reloadAd, new NativeAdCallback() {
            @Override
            public void onAdFailed(AdLoadError ad) {
                // Callbacks that arrive after the activity starts finishing are ignored, so no
                // views are touched while it closes.
                if (isFinishing()) {
                    return;
                }

                nativeAd = null;
                fakeAd = ad;
                showAdView(adLayoutId);
            }

            @Override
            public void onAdLoaded(NativeAd ad) {
                if (isFinishing()) {
                    return;
                }

                nativeAd = ad;
                fakeAd = null;
                showAdView(adLayoutId);
            }
        });
    }

    /**
     * Inflate the ad layout, fill it with the loaded ad and show it
     */
    public final void showAdView(int layout) {
        // Inflated with no parent; it gets its layout params when it is added to frameLayoutAd
        // below.
        final View adView = LayoutInflater.from(this).inflate(layout, null);
        // The group is looked up again here, and it must agree with the layout chosen in loadAds
        // for the B-only styling below.
        final boolean adAbTestIsB = AbTestHelper.isInGroup(this, "android_search_ad_abtest_group");

        // The placeholder branch fills the fixed icon and the text from fakeAd and wires its own
        // click handling.
        if (fakeAd != null) {
            ((ImageView) adView.findViewById(R.id.imageView_icon)).setImageResource(2131231060);
            ((TextView) adView.findViewById(R.id.textView_title)).setText(fakeAd.getTitle());
            ((TextView) adView.findViewById(R.id.textView_content)).setText(fakeAd.getContent());
            ((TextView) adView.findViewById(R.id.textView_cta)).setText(fakeAd.getCallToAction());

            View.OnClickListener onClickListener = this::onFakeAdClicked;
            // Both the whole card and its call-to-action view open the same target.
            adView.setOnClickListener(onClickListener);
            adView.findViewById(R.id.textView_cta).setOnClickListener(onClickListener);
        } else {
            FixedNativeAdView nativeAdView = adView.findViewById(R.id.unifiedNativeAdView);
            FrameLayout privacyView = adView.findViewById(R.id.view_privacy);
            TextView titleView = adView.findViewById(R.id.textView_title);
            TextView contentView = adView.findViewById(R.id.textView_content);
            TextView ctaView = adView.findViewById(R.id.textView_cta);
            ImageView iconView = adView.findViewById(R.id.imageView_icon);
            AdChoicesView adChoicesView = adView.findViewById(R.id.adChoicesView);

            // The real ad's views are handed to NativeAdHelper, which binds the ad to them.
            NativeAdHelper.bindNativeAd(nativeAd, nativeAdView, privacyView, titleView, contentView,  ctaView, iconView, adChoicesView);
        }

        // These colors are applied to both kinds of ad, so they share one look.
        adView.setBackgroundResource(theme.getSelectableBgSecondary());
        ((TextView) adView.findViewById(R.id.textView_title)).setTextColor(theme.getWindowBackground());
        ((TextView) adView.findViewById(R.id.textView_content)).setTextColor(theme.getDividerOverlay());
        ((TextView) adView.findViewById(R.id.textView_cta)).setTextColor(theme.getDividerOverlay());
        ((TextView) adView.findViewById(R.id.textView_sponsor)).setTextColor(theme.getDividerOverlay());
        adView.findViewById(R.id.imageView_icon).setBackgroundColor(theme.getSurfaceAlt());

        // Only group B adds a tinted arrow after the call-to-action text.
        if (adAbTestIsB) {
            ((TextView) adView.findViewById(R.id.textView_cta)).setCompoundDrawablesWithIntrinsicBounds(null, null, AppUtils.getTintedDrawable(this, R.drawable.ic_keyboard_arrow_right_black_24dp, theme.getDividerOverlay()), null);
        }

        // Any previous ad view is removed, so a reload replaces the ad instead of stacking another
        // one.
        binding.frameLayoutAd.removeAllViews();
        binding.frameLayoutAd.addView(adView);
        binding.layoutAd.setVisibility(View.VISIBLE);
    }

    /**
     * Create a tag view for each route filter.
     */
    public final void buildFilterTags() {
        // Old tags are removed first, since this runs again after every search.
        binding.layoutFilterTags.removeAllViews();

        View.OnClickListener clickListener = this::toggleTagSelection;
        View.OnLongClickListener longClickListener = this::onTagLongClicked;

        for (RouteFilter filter : filters) {
            View tagView = LayoutInflater.from(this).inflate(R.layout.view_search_result_filter, binding.layoutFilterTags, false);
            TextView textView = tagView.findViewById(R.id.textView);
            textView.setBackground(AppUtils.createDualRippleDrawable(AppUtils.dpToPx(50, this), AppUtils.withAlpha(theme.getAccentColor(), 25), AppUtils.withAlpha(theme.getAccentColor(), 127), theme.getAccentColor(), ContextCompat.getColor(this, R.color.ripple_light)));
            textView.setTextColor(AppUtils.createCheckableColorStateList(theme.getAccentColor(), theme.getAccentColor(), ContextCompat.getColor(this, R.color.white_text)));
            textView.setText(filter.areaName);
            // The view's tag holds the area name, which toggleTagSelection and onTagLongClicked
            // read back.
            tagView.setTag(filter.areaName);

            // Tags that stay selected across searches are shown as activated again.
            if (selectedTags.contains(filter.areaName)) {
                tagView.setActivated(true);
            }

            tagView.setOnClickListener(clickListener);
            tagView.setOnLongClickListener(longClickListener);
            binding.layoutFilterTags.addView(tagView);
        }
    }

    /**
     * Renders getVisibleItems without keeping its own copy, so it follows the current selection.
     * It also tells SpaceItemDecoration which rows are headers.
     */
    public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
            implements SpaceItemDecoration.DecorationListener {
        /**
         * View type 0 is used for area header Strings and 1 for routes; getItemViewType decides by
         * the item's class.
         */
        public int routeViewType = 1, areaViewType = 0;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == areaViewType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_search_result_area, parent, false);
                return new AreaViewHolder(view);
            }

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_search_result_route, parent, false);
            return new RouteViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == areaViewType) {
                AreaViewHolder areaHolder = (AreaViewHolder) holder;
                holder.itemView.setBackgroundColor(theme.getPrimaryDarkAlt());
                // Header items are Strings, so the cast matches getItemViewType.
                areaHolder.areaNameView.setText((String) getVisibleItems().get(position));
                areaHolder.areaNameView.setTextColor(theme.getAccentColor());
            } else {
                RouteViewHolder routeHolder = (RouteViewHolder) holder;
                routeHolder.itemView.setBackgroundResource(theme.getSelectableBgWithBg());
                routeHolder.routeNameView.setTextColor(theme.getWindowBackground());
                routeHolder.routeInfoView.setTextColor(theme.getDividerOverlay());
                routeHolder.dividerView.setBackgroundColor(theme.getSurfaceAlt());

                BusRouteModel route = (BusRouteModel) getVisibleItems().get(position);
                routeHolder.routeNameView.setText(RouteNameUtil.getRouteName(route));

                // The description may be empty, in which case the text is cleared so a recycled
                // row does not keep its old text.
                String routeInfo = RouteNameUtil.getDefaultRouteDescription(SearchResultActivity.this, route);
                if (!TextUtils.isEmpty(routeInfo)) {
                    final SpannableStringBuilder sb = new SpannableStringBuilder(routeInfo);
                    // i starts at -1 so the first search begins at index 0.
                    int i = -1;

                    // Bold every match of the query, with both forms of "tai"
                    while ((i = routeInfo.indexOf(query.replace("臺", "台"), i + 1)) > -1) {
                        // The first loop ends when indexOf returns -1 and leaves i at -1, so the
                        // second loop also starts at 0. Each replacement swaps one character for
                        // one, so query.length() is still the match length; for example, the query
                        // "臺X" matches "台X" in the first loop.
                        sb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), i, i + query.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    while ((i = routeInfo.indexOf(query.replace("台", "臺"), i + 1)) > -1) {
                        // The second pass marks the other character form. A range already marked
                        // by the first pass just gets a second bold span.
                        sb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), i, i + query.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    routeHolder.routeInfoView.setText(sb);
                } else {
                    routeHolder.routeInfoView.setText(null);
                }

                // Hide divider on the last item and before an area section
                if (position == getItemCount() - 1 || getItemViewType(position + 1) == areaViewType) {
                    // The last-position check comes first, so getItemViewType is not asked about
                    // position + 1 past the end.
                    routeHolder.dividerView.setVisibility(View.GONE);
                } else {
                    routeHolder.dividerView.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Save a route to the route suggestions, keeping the latest seven.
         *
         * @param busRouteModel      Route to save.
         */
        public final void saveSuggestion(BusRouteModel busRouteModel) {
            // busAreaName and busAreaId are parallel arrays. The route's numeric ZAREA is turned
            // into its ID string to find the matching name.
            final String[] areaName = getResources().getStringArray(R.array.busAreaName);
            final String[] areaIds = getResources().getStringArray(R.array.busAreaId);
            List<String> areaIdList = new ArrayList<>(Arrays.asList(areaIds));
            List<SuggestionModel> list = SuggestionStore.getAll(SearchResultActivity.this);
            SuggestionModel suggestionModel = new SuggestionModel();
            suggestionModel.title = busRouteModel.getZROUTE_NAME_ZH();
            suggestionModel.titleEn = busRouteModel.getZROUTE_NAME_EN();
            suggestionModel.content =
                    RouteNameUtil.getRouteDescription(SearchResultActivity.this, busRouteModel, true, true);
            suggestionModel.contentEn =
                    RouteNameUtil.getRouteDescription(SearchResultActivity.this, busRouteModel, false, true);
            suggestionModel.area =
                    areaName[areaIdList.indexOf(Integer.toString(busRouteModel.getZAREA()))];
            suggestionModel.routeId = busRouteModel.getZROUTE_ID();
            suggestionModel.isScienceParkBusRoute = busRouteModel.isZIS_SCIENCE_PARK_BUS_ROUTE();

            // A new suggestion goes to the front. An equal one already in the list is moved there:
            // with [A, B, C] and an entry equal to B at position 1, adding at 0 gives [B, A, B,
            // C], and removing position + 1 = 2 gives [B, A, C].
            if (!list.contains(suggestionModel)) {
                list.add(0, suggestionModel);
            } else {
                int position = list.indexOf(suggestionModel);

                // move to first item
                list.add(0, suggestionModel);
                list.remove(position + 1);
            }

            // Keeps at most the first seven entries, so the oldest ones are dropped.
            list = list.subList(0, Math.min(list.size(), 7));
            // The table is cleared and the kept entries are saved again as new copies, in list
            // order with the newest first.
            LitePal.deleteAll(SuggestionModel.class);

            for (SuggestionModel model : list) {
                final SuggestionModel suggestion = new SuggestionModel();
                suggestion.clone(model);
                suggestion.save();
            }
        }

        @Override
        public int getItemCount() {
            // Delegates to the activity so that the count comes from the same list as the items.
            return getResultCount();
        }

        @Override
        public int getItemViewType(int position) {
            // Strings are area headers, and everything else is treated as a route.
            if (getVisibleItems().get(position) instanceof String) {
                return areaViewType;
            }

            return routeViewType;
        }

        @Override
        public boolean isHeader(int position) {
            // Lets SpaceItemDecoration treat header rows differently from route rows.
            return getItemViewType(position) == areaViewType;
        }

        /**
         * Route row that opens the route's timeline when tapped, after recording it as a
         * suggestion and refreshing its stored copy.
         */
        public class RouteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public final TextView routeNameView;
            public final TextView routeInfoView;
            public final View dividerView;

            public RouteViewHolder(View view) {
                super(view);
                routeNameView = view.findViewById(R.id.textView_route_name);
                routeInfoView = view.findViewById(R.id.textView_route);
                dividerView = view.findViewById(R.id.view_divider);

                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // A click during a pending list update can have no position, and is ignored.
                if (getBindingAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }

                final BusRouteModel item =
                        (BusRouteModel) getVisibleItems().get(getBindingAdapterPosition());

                // For online results, the stored row with the same area, route ID, ZIS_V2 and
                // science-park flag is looked up asynchronously and updated from this item. The
                // rest of the click does not wait for that lookup.
                if (item.isZIS_ONLINE()) {
                    LitePal.where("ZAREA = ? and ZROUTE_ID = ? and ZIS_V2 = ? and ZIS_SCIENCE_PARK_BUS_ROUTE = ?",
                            Integer.toString(item.getZAREA()), item.getZROUTE_ID(),
                            Integer.toString(item.getZIS_V2()),
                            item.isZIS_SCIENCE_PARK_BUS_ROUTE() ? "1" : "0")
                            .findFirstAsync(BusRouteModel.class).listen(resultItem -> {
                                final BusRouteModel busRouteResult = (BusRouteModel) resultItem;
                                updateRouteIfChanged(item,
                                        busRouteResult);
                            });
                }

                // Saves the route at the front of the recent suggestions.
                saveSuggestion(item);

                Analytics2.logEvent(SearchResultActivity.this, "search", "click",
                             item.getZROUTE_NAME_ZH());

                final HashMap<String, Object> analyticsData = new HashMap<>();
                analyticsData.put("area", item.getZAREA());
                analyticsData.put("name", item.getZROUTE_NAME_ZH());
                analyticsData.put("routeId", item.getZROUTE_ID());
                analyticsData.put("isScienceParkBusRoute", item.isZIS_SCIENCE_PARK_BUS_ROUTE());
                Analytics.logEvent("Search", "Clicked", "Cell", "Result", analyticsData);

                // The panel and keyboards are closed before the timeline opens for this route.
                hideSearchPanel();
                TimelineActivity.launch(SearchResultActivity.this, item, 0, null, 0.0, 0.0, 0.0, 0.0, false);
            }
        }

        public class AreaViewHolder extends RecyclerView.ViewHolder {
            public final TextView areaNameView;

            public AreaViewHolder(View view) {
                super(view);
                // Header row that holds only the area name text.
                areaNameView = view.findViewById(R.id.textView_area);
            }
        }
    }
}
