/*
 * Shows a bottom-sheet dialog listing every activity the package manager reports for an intent,
 * and launches the one the user taps. showShareSheet inflates the layout, fills a RecyclerView
 * through ShareAdapter, wires scroll and edge-effect styling, then creates the dialog and stores
 * it in a static field. Each row's click handler reads that static field to dismiss the sheet,
 * points the shared intent at the chosen activity, starts it and logs the outcome.
 */
package eldevik.busplus;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EdgeEffect;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import eldevik.busplus.libs.AutofitRecyclerView;

import java.util.List;

public class ShareSheet {
    /**
     * Holds the most recently shown dialog; each call to showShareSheet replaces it, so row clicks
     * dismiss whichever sheet was created last.
     */
    public static BottomSheetDialog dialog;

    public static BottomSheetDialog getDialog() {
        return dialog;
    }

    public static void showShareSheet(final BaseActivity2 activity, String title, Intent intent) {
        View view = View.inflate(activity, R.layout.bottom_sheet_share, null);
        final RecyclerView recyclerView = (AutofitRecyclerView) view.findViewById(R.id.recyclerView);
        TextView titleTextView = view.findViewById(R.id.textView_title);
        final View divider = view.findViewById(R.id.view_top_divider);

        titleTextView.setText(title);
        // With no flags, the list holds each matching activity; if none match, the sheet shows an
        // empty list.
        List<ResolveInfo> items = activity.getPackageManager().queryIntentActivities(intent, 0);
        ShareAdapter adapter = new ShareAdapter(intent, items, activity);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setEdgeEffectFactory(new RecyclerView.EdgeEffectFactory() {
            @Override
            public EdgeEffect createEdgeEffect(RecyclerView view, int direction) {
                EdgeEffect edgeEffect = new EdgeEffect(activity);
                // Overscroll glow uses the theme's accent color instead of the default.
                edgeEffect.setColor(ThemeHelper.getThemeStyle(activity).getAccentColor());
                return edgeEffect;
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                if (layoutManager == null) {
                    return;
                }

                int firstCompletelyVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                // The divider is hidden only while item 0 is both the first visible and the first
                // fully visible item, that is the list is at its very top; any scroll that cuts
                // off the first row shows it.
                if ((firstCompletelyVisibleItemPosition == layoutManager.findFirstCompletelyVisibleItemPosition()) && (firstCompletelyVisibleItemPosition == 0)) {
                    divider.setVisibility(View.GONE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }
            }
        });
        dialog = new BottomSheetDialog(activity);
        // Must precede the layout-params lookup below, which reads the parent the dialog wraps
        // around the view.
        dialog.setContentView(view);

        // Set the peek height and cap the width at 480dp
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if (behavior instanceof BottomSheetBehavior) {
            BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) behavior;
            bottomSheetBehavior.setPeekHeight(AppUtils.dpToPixelSize(280.0F, activity));
        }
        // Width is the smaller of screen width and 480dp; e.g. a screen narrower than 480dp uses
        // its full width, while a wider tablet gets 480dp.
        params.width = AppUtils.getScreenWidth(activity) < AppUtils.dpToPixelSize(480.0F, activity) ? AppUtils.getScreenWidth(activity) : AppUtils.dpToPixelSize(480.0F, activity);

        dialog.show();
    }

    public static void openShareSheet(BaseActivity2 context, String title, Intent intent) {
        showShareSheet(context, title, intent);
    }

    public static class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ShareViewHolder> {
        public BaseActivity2 context;
        public List<ResolveInfo> items;
        public Intent intent;

        public class ShareViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public ImageView icon;
            public TextView title;

            public ShareViewHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.imageView_icon);
                title = itemView.findViewById(R.id.textView_title);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // -1 means the holder no longer maps to an adapter position, e.g. its row was
                // removed, so the click is ignored.
                if (getAdapterPosition() == -1) {
                    return;
                }
                if (getDialog() != null) {
                    getDialog().dismiss();
                }
                int position = getAdapterPosition();
                // Makes the shared intent explicit for the tapped activity; the same Intent object
                // is changed on every click.
                intent.setClassName(items.get(position).activityInfo.packageName, items.get(position).activityInfo.name);
                String packageName = items.get(position).activityInfo.packageName;
                try {
                    context.startActivity(intent);
                    Analytics2.logEvent(context, "share", "success", packageName);
                } catch (SecurityException exception) {
                    Analytics2.logEvent(context, "share", "failed", packageName);
                    Toast.makeText(context, R.string.cannot_share, Toast.LENGTH_SHORT).show();
                }
            }
        }

        public ShareAdapter(Intent intent, List<ResolveInfo> items, BaseActivity2 context) {
            this.intent = intent;
            this.items = items;
            this.context = context;
        }

        @Override
        public ShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_item, parent, false);
            return new ShareViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ShareViewHolder holder, int position) {
            // Icon and label are loaded from the package manager on each bind.
            holder.icon.setImageDrawable(items.get(position).loadIcon(context.getPackageManager()));
            holder.title.setText(items.get(position).loadLabel(context.getPackageManager()).toString());
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
