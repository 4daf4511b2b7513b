/*
 * Sorts the ad views of the active sessions in AdSessionRegistry into trackable and failed ones,
 * and keeps lookup tables of the result. scanAds checks each active session's ad view and its
 * ancestor chain. On success it files the session id against the view, marks the chain as parent
 * views and records the session's tracked views; on failure it stores the reason and the view by
 * session id. Callers then read the tables, and reset clears them and the obstruction flag before
 * a new pass.
 */
package eldevik.busplus;

import android.view.View;
import android.view.ViewParent;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class AdViewTracker {
    /**
     * Tracked views of successful sessions, each with the ids of every session that listed it.
     */
    public final HashMap<View, ViewRecord> viewRecords = new HashMap<>();

    /**
     * Ad view to session id for views that passed findAdName; consumeName removes entries as it
     * reads them.
     */
    public final HashMap<View, String> viewNames = new HashMap<>();

    /**
     * Session id to ad view, filled only for sessions whose view failed a visibility check.
     */
    public final HashMap<String, View> viewsByName = new HashMap<>();

    /**
     * Every view on the ancestor chain of a passing ad view, the ad view included.
     */
    public final HashSet<View> parentViews = new HashSet<>();

    public final HashSet<String> adNames = new HashSet<>();

    public final HashSet<String> failedNames = new HashSet<>();

    public final HashMap<String, String> failureReasons = new HashMap<>();

    public boolean obstructionDetected;

    @Nullable
    public String consumeName(View view) {
        if (viewNames.size() == 0) {
            return null;
        }
        String adName = viewNames.get(view);
        if (adName != null) {
            // Removing the entry makes each name come back at most once per scan.
            viewNames.remove(view);
        }
        return adName;
    }

    public String getFailureReason(String name) {
        return failureReasons.get(name);
    }

    public HashSet<String> getAdNames() {
        return adNames;
    }

    public final void recordViews(AdSession persistedAd) {
        for (TrackedView adView : persistedAd.getTrackedViews()) {
            recordView(adView, persistedAd);
        }
    }

    public final void recordView(TrackedView adView, AdSession persistedAd) {
        View view = adView.getViewReference().get();
        if (view == null) {
            return;
        }

        ViewRecord record = viewRecords.get(view);
        // A view listed by two sessions keeps one record holding both ids, for example ids a then
        // b give names [a, b].
        if (record != null) {
            record.addName(persistedAd.getAdSessionId());
        } else {
            viewRecords.put(view, new ViewRecord(adView, persistedAd.getAdSessionId()));
        }
    }

    @Nullable
    public View getViewByName(String name) {
        return viewsByName.get(name);
    }

    @Nullable
    public ViewRecord removeRecord(View view) {
        ViewRecord record = viewRecords.get(view);
        if (record != null) {
            viewRecords.remove(view);
        }
        return record;
    }

    public HashSet<String> getFailedNames() {
        return failedNames;
    }

    /**
     * Parent views take precedence over the obstruction flag; any other view counts as an
     * obstruction once setObstructed has been called.
     */
    public ViewType getViewType(View view) {
        if (parentViews.contains(view)) {
            return ViewType.PARENT_VIEW;
        } else {
            return obstructionDetected ? ViewType.OBSTRUCTION_VIEW : ViewType.UNDERLYING_VIEW;
        }
    }

    public void scanAds() {
        AdSessionRegistry adsManager = AdSessionRegistry.getInstance();
        if (adsManager == null) {
            return;
        }

        for (AdSession ad : adsManager.getActiveSessions()) {
            View assetView = ad.getAdView();
            // Inactive sessions are skipped before their view is checked, so they land in neither
            // adNames nor failedNames.
            if (!ad.isActive()) {
                continue;
            }

            String adName = ad.getAdSessionId();
            if (assetView == null) {
                failedNames.add(adName);
                failureReasons.put(adName, "noAdView");
                continue;
            }

            // findAdName returns a failure reason; null means the view and every ancestor passed.
            String failureReason = findAdName(assetView);
            if (failureReason == null) {
                adNames.add(adName);
                viewNames.put(assetView, adName);
                recordViews(ad);
            } else {
                failedNames.add(adName);
                viewsByName.put(adName, assetView);
                failureReasons.put(adName, failureReason);
            }
        }
    }

    /**
     * Returns the reason why the view or one of its ancestors cannot be tracked,
     * or null, in which case the view and all its ancestors are remembered as parent views.
     */
    public final String findAdName(View view) {
        // Check whether the view is even visible.
        if (!view.hasWindowFocus()) {
            return "noWindowFocus";
        }

        HashSet<View> migrationSet = new HashSet<>();
        View nameView = view;
        do {
            // Stop at the first view in the chain that reports a reason.
            String name = ViewUtils.getNotVisibleReason(nameView);
            if (name != null) {
                return name;
            }

            migrationSet.add(nameView);
            ViewParent parent = nameView.getParent();
            if (parent instanceof View) {
                nameView = (View) parent;
            } else {
                nameView = null;
            }
        } while (nameView != null);
        // Ancestors are added only after the whole chain has passed, so a failing chain leaves
        // parentViews unchanged.
        parentViews.addAll(migrationSet);
        return null;
    }

    public void reset() {
        viewNames.clear();
        viewRecords.clear();
        viewsByName.clear();
        parentViews.clear();
        adNames.clear();
        failedNames.clear();
        failureReasons.clear();
        obstructionDetected = false;
    }

    public void setObstructed() {
        obstructionDetected = true;
    }

    /**
     * Pairs one tracked view with the session ids that refer to it. The ids stay in insertion
     * order and repeat if a session lists the same view twice.
     */
    public static class ViewRecord {
        public final TrackedView ad;

        public final ArrayList<String> names = new ArrayList<>();

        public ViewRecord(TrackedView ad, String name) {
            this.ad = ad;
            addName(name);
        }

        public TrackedView getAd() {
            return ad;
        }

        public void addName(String name) {
            names.add(name);
        }

        public ArrayList<String> getNames() {
            return names;
        }
    }
}
