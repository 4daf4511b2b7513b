/*
 * Settings screen where the user picks which saved stops the bus widget shows, and in what order.
 * One list shows the chosen stops first, in selectedStops order, then the other saved stops from
 * availableStops; both are rebuilt from the LitePal tables on each resume. Tapping a row moves it
 * between the groups and saves or deletes its widget row, dragging reorders only the chosen group,
 * and changes broadcast an update action to BusWidgetProvider. The cap is 9 stops, or 8 with ads
 * enabled.
 */
package eldevik.busplus;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EdgeEffect;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.CompoundButtonCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import eldevik.busplus.activity.SubscribeActivity;
import eldevik.busplus.libs.NpaLinearLayoutManager;
import eldevik.busplus.models.BusStopCollectionModel;
import eldevik.busplus.models.BusStopWidgetModel;
import eldevik.busplus.service.TimelineService;
import eldevik.busplus.widget.BusWidgetProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.litepal.LitePal;

public class WidgetSettingFragment extends BaseFragment {
  /**
   * Kept across view recreation so onCreateView can hand back the same views; see bindingReused.
   */
  public WidgetSettingFragmentBinding binding;
  /**
   * Set in initViews; setupHints, the edge effect and the adapter all read it, so it must be set
   * before any of them run.
   */
  public ThemeHelper.ThemeStyle theme;
  /**
   * Chosen stops in widget order; reloadStops replaces the whole list, so code reads this field
   * each time rather than holding the old list.
   */
  public List<BusStopWidgetModel> selectedStops = new ArrayList<>();
  /**
   * Saved stops not on the widget, refilled in place and shown after selectedStops.
   */
  public final List<BusStopWidgetModel> availableStops = new ArrayList<>();
  public StopAdapter adapter;
  public eldevik.busplus.activity.WidgetSettingActivity activity;
  /**
   * Set once a kept binding is returned and never cleared, since the binding stays non-null from
   * then on.
   */
  public boolean bindingReused = false;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The host must be WidgetSettingActivity, or this cast fails; it is used to toggle the
    // preview.
    activity = (eldevik.busplus.activity.WidgetSettingActivity) context;
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    // Reuse binding to prevent duplicated initialization
    if (binding != null) {
      bindingReused = true;
      // A view can have only one parent, so the old root is detached before the framework adds it
      // again.
      if (binding.getRoot().getParent() != null) {
        ((ViewGroup) binding.getRoot().getParent()).removeView(binding.getRoot());
      }
      return binding.getRoot();
    }

    // attachToRoot is false because the fragment manager adds the returned view itself.
    binding = WidgetSettingFragmentBinding.inflate(inflater, container, false);
    return binding.getRoot();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Views are already set up when the binding is reused
    if (bindingReused) {
      return;
    }

    initViews();
  }

  @Override
  public void onResume() {
    super.onResume();

    // Reloading on each resume picks up table changes made while the screen was hidden; on first
    // show this repeats what initViews just did.
    reloadStops();
    setupHints();
    if (adapter != null) {
      // The adapter reads the fields directly, so a full refresh makes it see the replaced
      // selectedStops list.
      adapter.notifyDataSetChanged();
    }
  }

  public final void reloadStops() {
    List<BusStopCollectionModel> stops = LitePal.findAll(BusStopCollectionModel.class);
    // Reads at most 9 widget rows, or 8 with ads enabled, the same cap that onItemClick enforces.
    selectedStops =
        LitePal.limit(!NativeAdHelper.isAdEnabled(context) ? 9 : 8).find(BusStopWidgetModel.class);
    availableStops.clear();

    List<String> userTokens = new ArrayList<>();
    for (BusStopCollectionModel item : stops) {
      BusStopWidgetModel widgetModel = new BusStopWidgetModel();
      // Copies the collection stop into a widget model so it can be compared with, and later saved
      // among, the chosen rows.
      widgetModel.clone(item);

      // Prevent duplicates
      if (!userTokens.contains(item.routeID + item.stopID + item.goBack)
          && !selectedStops.contains(widgetModel)) {
        // Recording the key makes a later collection row with the same route, stop and direction
        // be skipped; stops already chosen never enter this list.
        userTokens.add(item.routeID + item.stopID + item.goBack);
        availableStops.add(widgetModel);
      }
    }

    // With no chosen stop, the activity's preview is turned off; onItemClick repeats this after
    // each tap.
    activity.setPreviewEnabled(selectedStops.size() > 0);
  }

  public final void setupHints() {
    // The hint is formatted with the same cap, 9 or 8, that reloadStops and onItemClick use.
    String hint =
        getString(R.string.widget_setting_hint, !NativeAdHelper.isAdEnabled(context) ? 9 : 8);
    Spannable spannable = new SpannableString(hint);
    // Each link range is found with indexOf, so the link text must occur inside the formatted
    // hint; otherwise start is -1 and setSpan throws.
    spannable.setSpan(
        new ClickableLink(theme.getGradientColor0()) {
          @Override
          public void onClick(View widget) {
            Analytics2.logEvent(context, "button", "click", "save collection teaching");
            // Starts TimelineService on a fixed route with forceShowcase set, regardless of the
            // user's own stops.
            Intent intent = new Intent(context, TimelineService.class);
            intent.putExtra("routeID", "11812");
            intent.putExtra("area", "1");
            intent.putExtra("goBack", "0");
            intent.putExtra("forceShowcase", true);
            intent.putExtra("isScienceBusRoute", false);
            context.startService(intent);
          }
        },
        spannable.toString().indexOf(getString(R.string.widget_setting_hint_click1)),
        spannable.toString().indexOf(getString(R.string.widget_setting_hint_click1))
            + getString(R.string.widget_setting_hint_click1).length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    spannable.setSpan(
        new ClickableLink(theme.getGradientColor0()) {
          @Override
          public void onClick(View widget) {
            Analytics2.logEvent(context, "button", "click", "intro");

            Analytics.logEvent(
                "Widget",
                "Clicked",
                "Tutorial",
                "View",
                null);

            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            // Pinning needs API 26 and a launcher that supports it; otherwise WidgetIntroActivity
            // opens instead.
            if (AppUtils.isApiLevelAtLeast(Build.VERSION_CODES.O)
                && widgetManager.isRequestPinAppWidgetSupported()) {
              ComponentName componentName = new ComponentName(context, BusWidgetProvider.class);
              widgetManager.requestPinAppWidget(componentName, null, null);
            } else {
              startActivity(new Intent(context, eldevik.busplus.activity.WidgetIntroActivity.class));
            }
          }
        },
        spannable.toString().indexOf(getString(R.string.widget_setting_hint_click2)),
        spannable.toString().indexOf(getString(R.string.widget_setting_hint_click2))
            + getString(R.string.widget_setting_hint_click2).length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    binding.hint.setText(spannable);
    // LinkMovementMethod is what makes the ClickableLink spans respond to taps.
    binding.hint.setMovementMethod(LinkMovementMethod.getInstance());

    String ads = getString(R.string.widget_setting_ads_hint);
    Spannable spannableAds = new SpannableString(ads);
    // The VIP link opens the subscription screen; its text must also occur in the ads hint.
    spannableAds.setSpan(
        new ClickableLink(theme.getGradientColor0()) {
          @Override
          public void onClick(View widget) {
            Analytics2.logEvent(context, "button", "click", "vip");
            startActivity(new Intent(context, SubscribeActivity.class));
          }
        },
        spannableAds.toString().indexOf(getString(R.string.widget_setting_ads_hint_vip)),
        spannableAds.toString().indexOf(getString(R.string.widget_setting_ads_hint_vip))
            + getString(R.string.widget_setting_ads_hint_vip).length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    binding.adsHint.setText(spannableAds);
    binding.adsHint.setMovementMethod(LinkMovementMethod.getInstance());

    // The ads hint and its divider show only while ads are enabled, the case where the cap drops
    // to 8.
    binding.adsHint.setVisibility(!NativeAdHelper.isAdEnabled(context) ? View.GONE : View.VISIBLE);
    binding.adsHintDivider.setVisibility(NativeAdHelper.isAdEnabled(context) ? View.VISIBLE : View.GONE);
  }

  public final void setupRecyclerView() {
    adapter = new StopAdapter();
    binding.stopList.setHasFixedSize(true);
    binding.stopList.setLayoutManager(new NpaLinearLayoutManager(context));
    binding.stopList.setAdapter(adapter);
    binding.stopList.setEdgeEffectFactory(
        new RecyclerView.EdgeEffectFactory() {
          @Override
          public EdgeEffect createEdgeEffect(RecyclerView view, int direction) {
            EdgeEffect edgeEffect = new EdgeEffect(context);
            edgeEffect.setColor(theme.getGradientColor0());
            return edgeEffect;
          }
        });

    // StopDragCallback limits drag reordering to the chosen group.
    ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new StopDragCallback());
    itemTouchHelper.attachToRecyclerView(binding.stopList);

    if (binding.stopList.getItemAnimator() != null) {
      binding.stopList.getItemAnimator().setAddDuration(500);
    }
  }

  public final void initViews() {
    theme = ThemeHelper.getThemeStyle(context);
    reloadStops();
    setupHints();
    setupRecyclerView();

    binding.getRoot().setBackgroundColor(theme.getPrimaryDark());
    binding.hintDivider.setBackgroundColor(theme.getSurfaceAlt());
    binding.adsHintDivider.setBackgroundColor(theme.getSurfaceAlt());
    binding.hint.setTextColor(theme.getDividerOverlay());
    binding.adsHint.setTextColor(theme.getDividerOverlay());
  }

  /**
   * Lets only chosen stops be dragged, keeps them inside the chosen group, and writes the new
   * order to the database when a drag ends.
   */
  public class StopDragCallback extends ItemTouchHelper.Callback {
    /**
     * The card being dragged; its dragged state selects the tinted background built in
     * onBindViewHolder.
     */
    public MaterialCardView draggedCard;
    /**
     * Set by onMove; decides whether releasing the card rewrites the table and updates the widget.
     */
    public boolean moved = false;

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
      // Rows at or past selectedStops.size() are available stops and can't be moved.
      if (viewHolder.getAdapterPosition() >= selectedStops.size()) {
        return ItemTouchHelper.Callback.makeMovementFlags(0, 0);
      }

      // Selected stops can be dragged up and down
      int dragFlags = 3;
      // No swipe direction is allowed, so onSwiped is never reached; the 3 above is
      // ItemTouchHelper.UP (1) plus DOWN (2).
      int swipeFlags = 0;
      return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
      super.onSelectedChanged(viewHolder, actionState);

      // 2: a drag started, 0: the dragged item was released
      if (actionState == 2 && viewHolder != null) {
        moved = false;
        draggedCard = (MaterialCardView) viewHolder.itemView;
        // Switching the card to dragged makes it use the state_dragged background color set in
        // onBindViewHolder.
        draggedCard.setDragged(true);
      } else if (actionState == 0
          && draggedCard != null) {
        draggedCard.setDragged(false);
        draggedCard = null;

        if (moved) {
          // reloadStops reads rows with no explicit order, so the table is rewritten in list order
          // to keep the new order. The list's own objects are saved again as the new rows, so a
          // later uncheck deletes the row that is there.
          LitePal.deleteAll(BusStopWidgetModel.class);
          for (BusStopWidgetModel item : selectedStops) {
            item.clearSavedState();
            item.save();
          }

          // After saving, the provider is asked to redraw the widget in the new order.
          Intent intent = new Intent(context, BusWidgetProvider.class);
          intent.setAction("eldevik.busplus.bus.APPWIDGET_UPDATE_ACTION");
          context.sendBroadcast(intent);
        }
      }
    }

    @Override
    public boolean onMove(
        RecyclerView recyclerView,
        RecyclerView.ViewHolder viewHolder,
        RecyclerView.ViewHolder target) {
      int fromPosition = viewHolder.getAdapterPosition();
      int toPosition = target.getAdapterPosition();

      // Refusing any target in the available group keeps chosen stops within the first
      // selectedStops.size() positions, matching the adapter's split.
      if (fromPosition >= selectedStops.size() || toPosition >= selectedStops.size()) {
        return false;
      }

      moved = true;
      // The list and the adapter change together, so positions keep mapping to the same models;
      // moved makes the release save the order.
      Collections.swap(selectedStops, fromPosition, toPosition);
      adapter.notifyItemMoved(fromPosition, toPosition);
      return true;
    }
  }

  public class StopAdapter extends RecyclerView.Adapter<StopAdapter.StopViewHolder> {
    public StopAdapter() {
      // Stable ids let RecyclerView keep each row's view across full refreshes; the ids come from
      // the models' hashCode.
      setHasStableIds(true);
    }

    @Override
    public StopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new StopViewHolder(
          LayoutInflater.from(parent.getContext())
              .inflate(R.layout.item_widget_setting, parent, false));
    }

    @SuppressLint("PrivateResource")
    @Override
    public void onBindViewHolder(StopViewHolder holder, int position) {
      BusStopWidgetModel model;
      // Positions below selectedStops.size() are chosen stops; later positions index
      // availableStops after subtracting that size. For example, with 3 chosen, position 4 gives
      // availableStops.get(1).
      if (position < selectedStops.size()) {
        model = selectedStops.get(position);
      } else {
        model = availableStops.get(position - selectedStops.size());
      }

      // Checked boxes use the theme accent color; unchecked boxes use grey 600 on the white theme
      // and grey 400 otherwise, because the empty state set matches everything left.
      int[][] states = new int[][] {new int[] {android.R.attr.state_checked}, new int[] {}};
      int[] colors =
          new int[] {
            theme.getGradientColor0(),
            ContextCompat.getColor(
                context,
                theme.isWhiteTheme() ? R.color.grey_600 : R.color.grey_400)
          };
      CompoundButtonCompat.setButtonTintList(holder.binding.checkBox, new ColorStateList(states, colors));

      // Outside a Chinese locale the English name is used when present; an empty English field
      // falls back to the original name.
      String routeName =
          !LocaleUtils.isChinese()
                  && !TextUtils.isEmpty(model.routeNameEn)
              ? model.routeNameEn
              : model.routeName;
      String destination =
          !LocaleUtils.isChinese()
                  && !TextUtils.isEmpty(model.destinationEn)
              ? model.destinationEn
              : model.destination;
      String stopName =
          !LocaleUtils.isChinese()
                  && !TextUtils.isEmpty(model.stopNameEn)
              ? model.stopNameEn
              : model.stopName;

      String content =
          getString(
              R.string.widget_setting_item_content,
              routeName,
              stopName,
              destination);
      Spannable spannable = new SpannableString(content);
      // Colors the text after the route-and-stop prefix, so the offset string must format to the
      // start of the content. For example, a 12-char prefix in a 20-char content colors chars 12
      // to 19.
      spannable.setSpan(
          new ForegroundColorSpan(theme.getDividerOverlay()),
          getString(
                  R.string.widget_setting_item_content_offset,
                  routeName,
                  stopName)
              .length(),
          spannable.toString().length(),
          Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

      holder.binding.content.setText(spannable);
      // The checked state follows position alone, since the chosen group comes first. The dragged
      // card background below is the ripple color at half its alpha over primaryDarkAlt: alpha 51
      // becomes round(25.5) = 26.
      holder.binding.checkBox.setChecked(position < selectedStops.size());
      ((MaterialCardView) holder.itemView).setRippleColor(
          ColorStateList.valueOf(theme.getRippleBgColor()));
      ((MaterialCardView) holder.itemView)
          .setCardBackgroundColor(
              new ColorStateList(
                  new int[][] {new int[] {R.attr.state_dragged}, new int[] {}},
                  new int[] {
                    ColorUtils.compositeColors(
                        AppUtils.withAlpha(
                            theme.getRippleBgColor(),
                            Math.round(Color.alpha(theme.getRippleBgColor()) / 2f)),
                        theme.getPrimaryDarkAlt()),
                    theme.getPrimaryDarkAlt()
                  }));
      holder.binding.content.setTextColor(theme.getWindowBackground());
      holder.binding.divider.setBackgroundColor(theme.getSurfaceAlt());
    }

    @Override
    public long getItemId(int position) {
      if (position < selectedStops.size()) {
        // Uses the same position split as onBindViewHolder to find the model whose hashCode is the
        // id.
        return selectedStops.get(position).hashCode();
      } else {
        return availableStops.get(position - selectedStops.size()).hashCode();
      }
    }

    @Override
    public int getItemCount() {
      // Both groups together; for example, 3 chosen and 5 available give 8 rows.
      return selectedStops.size() + availableStops.size();
    }

    public class StopViewHolder extends RecyclerView.ViewHolder {
      public final ItemWidgetSettingBinding binding;

      public StopViewHolder(View itemView) {
        super(itemView);
        binding = ItemWidgetSettingBinding.bind(itemView);

        itemView.setOnClickListener(this::onItemClick);
      }

      private void onItemClick(View view) {
        // -1 is RecyclerView.NO_POSITION, reported while the row is being removed or the data
        // awaits layout; the tap is ignored then.
        if (getAdapterPosition() == -1) {
          return;
        }

        BusStopWidgetModel model;
        if (getAdapterPosition() < selectedStops.size()) {
          model = selectedStops.get(getAdapterPosition());
        } else {
          model = availableStops.get(getAdapterPosition() - selectedStops.size());
        }

        // Membership in selectedStops, not the position, decides whether the tap removes or adds
        // the stop.
        if (selectedStops.contains(model)) {
          Analytics2.logEvent(context, "widget",
              "collection remove",
              model.stopName);

          // The widget row is deleted first; the stop then returns to the available list as a
          // fresh clone.
          model.delete();
          selectedStops.remove(model);

          BusStopWidgetModel widgetModel = new BusStopWidgetModel();
          widgetModel.clone(model);
          availableStops.add(widgetModel);
          // Moves the row to the last index. For example, with 3 chosen and 4 available, tapping
          // position 1 leaves 2 + 5 rows and moves it from 1 to 6.
          notifyItemMoved(getAdapterPosition(), getItemCount() - 1);
          binding.checkBox.setChecked(false);
        } else {
          // Same cap as reloadStops; at the cap, a toast names it and nothing changes.
          int maxStops = !NativeAdHelper.isAdEnabled(context) ? 9 : 8;
          if (selectedStops.size() >= maxStops) {
            Toast.makeText(
                    context,
                    getString(R.string.widget_setting_max_hint, maxStops),
                    Toast.LENGTH_SHORT)
                .show();
            return;
          }

          Analytics2.logEvent(context, "widget",
              "collection add",
              model.stopName);

          availableStops.remove(model);
          model.save();
          selectedStops.add(model);
          // The new stop lands just after the existing chosen ones; for example, with 2 chosen,
          // tapping position 5 moves it to 2.
          notifyItemMoved(getAdapterPosition(), selectedStops.size() - 1);
          binding.checkBox.setChecked(true);

          Analytics.logEvent(
              "Widget",
              "Clicked",
              "BusStop",
              "Cell",
              null);
        }

        // Every tap that changes the selection refreshes the preview state, redraws the widget and
        // runs CollectionSyncHelper.autoBackup.
        activity.setPreviewEnabled(selectedStops.size() > 0);
        Intent intent = new Intent(context, BusWidgetProvider.class);
        intent.setAction("eldevik.busplus.bus.APPWIDGET_UPDATE_ACTION");
        context.sendBroadcast(intent);
        CollectionSyncHelper.autoBackup(context);
      }
    }
  }
}
