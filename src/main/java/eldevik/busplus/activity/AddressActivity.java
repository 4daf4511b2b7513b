/*
 * Lets the user search for an address and save it as the home or work address named by the
 * launching intent. Pressing search sends the query to the app's own prediction API. If that call
 * fails, the Places SDK autocomplete is queried instead, and either path refills the shared
 * predictions list that the inner adapter shows. Tapping a prediction creates a new address when
 * no "id" extra was given and edits that address otherwise. On success the saved AddressModel goes
 * back to the caller as JSON with RESULT_OK and the screen closes; on failure a toast appears and
 * the screen stays open.
 */
package eldevik.busplus.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EdgeEffect;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import eldevik.busplus.ActivityAddressBinding;
import eldevik.busplus.Analytics2;
import eldevik.busplus.AddressCallback;
import eldevik.busplus.BaseActivity;
import com.google.gson.Gson;
import eldevik.busplus.ItemPredictionBinding;
import eldevik.busplus.PredictionsCallback;
import eldevik.busplus.R;
import eldevik.busplus.ThemeHelper;
import eldevik.busplus.ToolbarSearchBinding;
import eldevik.busplus.TrainApi;
import eldevik.busplus.AppUtils;
import eldevik.busplus.libs.NpaLinearLayoutManager;
import eldevik.busplus.models.AddressModel;
import eldevik.busplus.models.PredictionModel;

import java.util.ArrayList;
import java.util.List;

public class AddressActivity extends BaseActivity implements TextView.OnEditorActionListener, TextWatcher {

    public ThemeHelper.ThemeStyle theme;
    public ToolbarSearchBinding toolbarBinding;
    public PredictionAdapter adapter;
    public ActivityAddressBinding binding;

    /**
     * One list shared by both search paths and the adapter. Being final, it is only cleared and
     * refilled in place, so the adapter always reads the current results.
     */
    public final List<PredictionModel> predictions = new ArrayList<>();

    /**
     * Set only after a search returns results. A query that failed or found nothing can be sent
     * again, while a repeat of the last successful query is skipped.
     */
    public String lastQuery;
    /**
     * Taken from the "id" extra. Null or empty means a new address is created; any other value
     * edits the address with this id.
     */
    public String addressId;
    /**
     * Taken from the "type" extra, and it must be present because setupToolbar and both save
     * methods call equals on it. "home" selects the home strings and any other value selects the
     * work strings.
     */
    public String type;

    /**
     * Both are created on the first Places fallback search and reused, so every fallback query in
     * this activity shares one autocomplete session.
     */
    public PlacesClient placesClient;
    public AutocompleteSessionToken sessionToken;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityAddressBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Order matters here: the theme must be loaded before setupRecyclerView reads its colours,
        // and type must be read before setupToolbar picks the hint.
        readIntentExtras();
        loadTheme();
        setupRecyclerView();
        setupToolbar();
    }

    public final void readIntentExtras() {
        addressId = getIntent().getStringExtra("id");
        type = getIntent().getStringExtra("type");
    }

    public final void loadTheme() {
        theme = ThemeHelper.getThemeStyle(this);
    }

    public final void setupRecyclerView() {
        adapter = new PredictionAdapter();

        // The list's own size does not depend on its contents, which lets RecyclerView skip a full
        // relayout when results change.
        binding.recyclerView.setHasFixedSize(true);
        binding.recyclerView.setLayoutManager(new NpaLinearLayoutManager(this));
        binding.recyclerView.setAdapter(adapter);
        // The overscroll glow uses the theme's first gradient colour instead of the platform
        // default.
        binding.recyclerView.setEdgeEffectFactory(new RecyclerView.EdgeEffectFactory() {
            @Override
            public EdgeEffect createEdgeEffect(RecyclerView view, int direction) {
                EdgeEffect edgeEffect = new EdgeEffect(AddressActivity.this);

                edgeEffect.setColor(getThemeSettings(AddressActivity.this).getGradientColor0());

                return edgeEffect;
            }
        });

        binding.getRoot().setBackgroundColor(theme.getPrimaryDark());
        binding.poweredByImage.setImageResource(theme.getPoweredByGoogleIcon());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like back. Other items are not handled and return false without
        // calling super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return false;
    }

    public final void setupToolbar() {
        ViewGroup.LayoutParams layoutParams = binding.toolbar.getLayoutParams();
        // The toolbar is made as tall as the action bar and the status bar combined.
        layoutParams.height = AppUtils.getActionBarHeight(this) + AppUtils.getStatusBarHeight(this);
        binding.toolbar.requestLayout();

        setSupportActionBar(binding.toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            // The search field and clear button are inflated as a custom action bar view in place
            // of the title.
            toolbarBinding = ToolbarSearchBinding.inflate(getLayoutInflater());

            toolbarBinding.editTextSearch.addTextChangedListener(this);
            toolbarBinding.editTextSearch.setOnEditorActionListener(this);

            // The keyboard opens right away, so the user can type without tapping the field first.
            AppUtils.showKeyboard(this, toolbarBinding.editTextSearch);
            toolbarBinding.editTextSearch.setHint(type.equals("home") ? R.string.address_home_hint : R.string.address_work_hint);

            // The autofill hint methods exist only from API 26, so older devices skip them.
            if (AppUtils.isApiLevelAtLeast(26)) {
                toolbarBinding.editTextSearch.setAutofillHints(View.AUTOFILL_HINT_POSTAL_ADDRESS);
                toolbarBinding.editTextSearch.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
            }

            // Hidden at start because the field is empty; onTextChanged shows it once text is
            // entered.
            toolbarBinding.buttonClear.setVisibility(View.GONE);
            toolbarBinding.buttonClear.setOnClickListener(this::clearInput);

            ActionBar.LayoutParams params = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            actionBar.setCustomView(toolbarBinding.getRoot(), params);
            actionBar.setDisplayShowCustomEnabled(true);

            actionBar.setBackgroundDrawable(theme.createGradientDrawable());

            // Zero insets let the custom view span the full toolbar width.
            binding.toolbar.setContentInsetsAbsolute(0, 0);
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // A submit is the search action, a null key event, or a search or enter key press. Every
        // such case is consumed by returning true, even when no request is sent.
        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                keyEvent == null
                        || keyEvent.getKeyCode() == KeyEvent.KEYCODE_SEARCH
                        || keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            AppUtils.hideKeyboard(this);

            String query = toolbarBinding.editTextSearch.getText().toString();

            // Empty text and a repeat of the last successful query are ignored. For example,
            // pressing search twice on the same text after results arrived sends only one request.
            if (!TextUtils.isEmpty(query) && !query.equals(lastQuery)) {
                fetchPredictions(query);
            }

            return true;
        }

        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Toggled on every edit. clearInput empties the field, which brings control back here and
        // hides the button.
        if (s.toString().length() == 0) {
            toolbarBinding.buttonClear.setVisibility(View.GONE);
        } else {
            toolbarBinding.buttonClear.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Clearing does not reset lastQuery, so typing the same query again will not fetch it again.
     */
    private void clearInput(View view) {
        toolbarBinding.editTextSearch.getText().clear();
    }

    /**
     * Handles the Places SDK fallback results. An empty response shows an error toast and leaves
     * the list and lastQuery unchanged. Otherwise each prediction keeps its place id, its full
     * text as the description and its primary text as the name.
     */
    private void handlePredictions(String query, FindAutocompletePredictionsResponse response) {
        if (response.getAutocompletePredictions().size() > 0) {
            lastQuery = query;

            // Old results are dropped only once new ones are known to exist.
            predictions.clear();

            for (AutocompletePrediction autocompletePrediction : response.getAutocompletePredictions()) {
                PredictionModel prediction = new PredictionModel();
                prediction.place_id = autocompletePrediction.getPlaceId();
                prediction.description = autocompletePrediction.getFullText(null).toString();

                prediction.name = autocompletePrediction.getPrimaryText(null).toString();

                predictions.add(prediction);
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else {
            Toast.makeText(this, R.string.something_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Every Places failure, whatever its cause, shows the same generic toast.
     */
    private void handleError(Exception e) {
        Toast.makeText(this, R.string.something_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Logged on every resume, so each return to this screen counts again.
        Analytics2.logScreen(this, "Address Screen");
    }

    /**
     * Tries the app's API first and sends the same query to the Places SDK on failure. List, view
     * and toast changes are posted with runOnUiThread so they run on the main thread, whichever
     * thread calls back.
     */
    public final void fetchPredictions(final String query) {
        TrainApi.getPlacePredictions(this, query, new PredictionsCallback() {
            @Override
            public void onFailure() {
                super.onFailure();

                runOnUiThread(() -> searchFallback(query));
            }

            @Override
            public void onSuccess(List<PredictionModel> predictions) {
                super.onSuccess(predictions);

                // lastQuery is set on the callback's own thread, before the list is refilled on
                // the main thread.
                setLastQuery(AddressActivity.this, query);

                runOnUiThread(() -> {
                    // The list is cleared and refilled on the main thread, where the adapter also
                    // reads it.
                    getPredictions(AddressActivity.this).clear();
                    getPredictions(AddressActivity.this).addAll(predictions);

                    refreshAdapter();
                });
            }

            private void searchFallback(String query) {
                startPlaceSearch(AddressActivity.this, query);
            }

            private void refreshAdapter() {
                // Skipped while the activity is finishing, so a late response does not touch a
                // closing screen.
                if (!isFinishing()) {
                    if (getAdapter(AddressActivity.this) != null) {
                        getAdapter(AddressActivity.this).notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Saves a new address under the home or work name, using the tapped prediction's description,
     * place id and coordinates. Analytics records the type with "success" or "fail". On success
     * the saved model goes back as Gson JSON under "addressModel" with RESULT_OK and the activity
     * finishes.
     */
    public final void createAddress(PredictionModel prediction) {
        final String name = getString(type.equals("home") ? R.string.address_home : R.string.address_work);

        TrainApi.createAddress(AddressActivity.this, type, name, prediction.description, prediction.place_id, prediction.lat, prediction.lng, new AddressCallback() {
            @Override
            public void onFailure() {
                super.onFailure();

                Analytics2.logEvent(AddressActivity.this, "address", "create", getType(AddressActivity.this) + " fail");

                runOnUiThread(() -> showSetFailure(name));
            }

            @Override
            public void onSuccess(AddressModel model) {
                super.onSuccess(model);

                Analytics2.logEvent(AddressActivity.this, "address", "create", getType(AddressActivity.this) + " success");

                runOnUiThread(() -> showSetSuccess(name, model));
            }

            private void showSetSuccess(String name, AddressModel model) {
                // The isFinishing check stops a late response from toasting or setting a result on
                // a closing screen.
                if (!isFinishing()) {
                    Toast.makeText(AddressActivity.this, getString(R.string.address_set_success, name), Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent();
                    intent.putExtra("addressModel", new Gson().toJson(model));
                    setResult(Activity.RESULT_OK, intent);

                    finish();
                }
            }

            private void showSetFailure(String name) {
                if (!isFinishing()) {
                    // A failure leaves the activity open, so the user can tap another prediction.
                    Toast.makeText(AddressActivity.this, getString(R.string.address_set_fail, name), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Follows the same flow as createAddress but edits the address named by addressId, logs under
     * the "edit" action and uses the edit strings.
     */
    public final void updateAddress(PredictionModel prediction) {
        final String name = getString(type.equals("home") ? R.string.address_home : R.string.address_work);

        TrainApi.editAddress(AddressActivity.this, addressId, type, name, prediction.description, prediction.place_id, prediction.lat, prediction.lng, new AddressCallback() {
            @Override
            public void onFailure() {
                super.onFailure();

                Analytics2.logEvent(AddressActivity.this, "address", "edit", getType(AddressActivity.this) + " fail");

                runOnUiThread(() -> showEditFailure(name));
            }

            @Override
            public void onSuccess(AddressModel model) {
                super.onSuccess(model);

                Analytics2.logEvent(AddressActivity.this, "address", "edit", getType(AddressActivity.this) + " success");

                runOnUiThread(() -> showEditSuccess(name, model));
            }

            private void showEditSuccess(String name, AddressModel model) {
                if (!isFinishing()) {
                    Toast.makeText(AddressActivity.this, getString(R.string.address_edit_success, name), Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent();
                    // Uses the same extra key and JSON format as after a create.
                    intent.putExtra("addressModel", new Gson().toJson(model));
                    setResult(Activity.RESULT_OK, intent);

                    finish();
                }
            }

            private void showEditFailure(String name) {
                if (!isFinishing()) {
                    Toast.makeText(AddressActivity.this, getString(R.string.address_edit_fail, name), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Declared as an inner class so it reads the activity's predictions and theme through the
     * static accessors. It keeps no list of its own.
     */
    public class PredictionAdapter extends RecyclerView.Adapter<PredictionAdapter.PredictionViewHolder> {

        public class PredictionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public ItemPredictionBinding binding;

            public PredictionViewHolder(View itemView) {
                super(itemView);

                binding = ItemPredictionBinding.bind(itemView);

                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The position is checked against NO_POSITION and the current count, because a tap
                // can arrive after the list has been refilled.
                int position = getAdapterPosition();

                if (position != RecyclerView.NO_POSITION && position < getItemCount()) {
                    PredictionModel prediction = (PredictionModel) getPredictions(AddressActivity.this).get(position);

                    // TextUtils.isEmpty treats a null id and an empty id alike: both mean that no
                    // address exists yet.
                    if (TextUtils.isEmpty(getAddressId(AddressActivity.this))) {
                        createAddressFor(AddressActivity.this, prediction);
                    } else {
                        updateAddressFor(AddressActivity.this, prediction);
                    }
                }
            }
        }

        @Override
        public void onBindViewHolder(PredictionViewHolder holder, int position) {
            // Colours come from the theme loaded in onCreate and are set again on every bind.
            holder.itemView.setBackgroundResource(getThemeSettings(AddressActivity.this).getSelectableBgSecondary());
            holder.binding.nameText.setTextColor(getThemeSettings(AddressActivity.this).getWindowBackground());
            holder.binding.descriptionText.setTextColor(getThemeSettings(AddressActivity.this).getDividerOverlay());
            holder.binding.divider.setBackgroundColor(getThemeSettings(AddressActivity.this).getSurfaceAlt());

            PredictionModel prediction = (PredictionModel) getPredictions(AddressActivity.this).get(position);
            holder.binding.placeIcon.setImageDrawable(AppUtils.getTintedDrawable(AddressActivity.this, R.drawable.ic_place_accent_24dp, getThemeSettings(AddressActivity.this).getGradientColor0()));
            holder.binding.nameText.setText(prediction.name);
            holder.binding.descriptionText.setText(prediction.description);
            // Only the last row has no divider. For example, with 5 results, position 4 hides it.
            holder.binding.divider.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
        }

        @Override
        public PredictionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new PredictionViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_prediction, viewGroup, false));
        }

        @Override
        public int getItemCount() {
            return getPredictions(AddressActivity.this).size();
        }
    }



    /**
     * These static accessors let the inner and anonymous classes reach the activity's fields and
     * methods.
     */
    public static ThemeHelper.ThemeStyle getThemeSettings(AddressActivity addressActivity) {
        return addressActivity.theme;
    }

    public static String setLastQuery(AddressActivity addressActivity, String query) {
        addressActivity.lastQuery = query;

        return query;
    }

    /**
     * Returns the live list as a raw List. Callers cast each element to PredictionModel, and any
     * change they make alters what the adapter shows.
     */
    public static List getPredictions(AddressActivity addressActivity) {
        return addressActivity.predictions;
    }

    public static void startPlaceSearch(AddressActivity addressActivity, String query) {
        addressActivity.searchPlaces(query);
    }

    /**
     * The fallback search goes through the Places SDK and is limited to the "TW" country code.
     * Success goes to handlePredictions and any failure goes to handleError. The Task listeners
     * run on the main thread by default.
     */
    public final void searchPlaces(String query) {
        if (placesClient == null) {
            placesClient = Places.createClient(this);
        }

        if (sessionToken == null) {
            sessionToken = AutocompleteSessionToken.newInstance();
        }

        FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                .setCountry("TW")
                .setSessionToken(sessionToken)
                .setQuery(query)
                .build();

        placesClient.findAutocompletePredictions(request).addOnSuccessListener(response -> {
            handlePredictions(query, response);
        }).addOnFailureListener(e -> {
            handleError(e);
        });
    }

    public static PredictionAdapter getAdapter(AddressActivity addressActivity) {
        return addressActivity.adapter;
    }

    public static String getAddressId(AddressActivity addressActivity) {
        return addressActivity.addressId;
    }

    public static String getType(AddressActivity addressActivity) {
        return addressActivity.type;
    }

    public static void createAddressFor(AddressActivity addressActivity, PredictionModel prediction) {
        addressActivity.createAddress(prediction);
    }

    public static void updateAddressFor(AddressActivity addressActivity, PredictionModel prediction) {
        addressActivity.updateAddress(prediction);
    }
}
