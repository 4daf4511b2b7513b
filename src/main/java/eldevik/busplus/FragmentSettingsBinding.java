/*
 * Holds direct references to the views of the settings screen layout, so callers can reach each
 * one without repeated lookups. inflate builds the layout from R.layout.fragment_settings,
 * optionally adds it to a parent, and hands its root to bind. bind finds every required view by
 * id, stops at the first one that is absent and reports it, and otherwise passes all of them to
 * the constructor. The questionnaire bottom sheet is kept as its own nested binding object rather
 * than as a bare view. Once built, the object only carries these references: it has no mutable
 * state and no behaviour beyond getRoot.
 */
package eldevik.busplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

/**
 * One instance belongs to one inflated view tree. Its references point into the tree given to
 * bind, so a fresh inflation needs a fresh binding, and an old binding keeps pointing at the old
 * views.
 */
public final class FragmentSettingsBinding {
    /**
     * Same object that was passed to bind, cast to CoordinatorLayout. Every other field is a
     * descendant of it, or the view itself if an id happens to match the root.
     */
    public final CoordinatorLayout rootView;

    public final AppBarLayout appBar;

    /**
     * Not a view but a binding built from the view with id bottom_sheet_questionnaire. The
     * children of that sub-layout are reached through this object's own fields.
     */
    public final BottomSheetQuestionnaireBinding bottomSheetQuestionnaire;

    public final ScrollView scrollView;

    /**
     * When the binding comes from bind, this and every other field is non-null, because bind
     * refuses to build an instance if any lookup fails.
     */
    public final SwitchCompat switchAutoShowMaps;

    public final SwitchCompat switchAutoSwitchBg;

    public final SwitchCompat switchTimelineCarNo;

    public final TextView textViewAboutTitle;

    public final TextView textViewAdChoices;

    public final TextView textViewAdsFree;

    public final TextView textViewAdsFreeContent;

    public final TextView textViewAutoShowMaps;

    public final TextView textViewAutoSwitchBg;

    public final TextView textViewClearSearchHistory;

    public final TextView textViewColorTheme;

    public final TextView textViewColorTheme2;

    public final TextView textViewColorThemeContent;

    public final TextView textViewFaq;

    public final TextView textViewFrequency;

    public final TextView textViewFrequencyContent;

    public final TextView textViewHint;

    public final TextView textViewLanguage;

    public final TextView textViewLicenses;

    public final TextView textViewPreferencesTitle;

    public final TextView textViewRestore;

    public final TextView textViewTheme;

    public final TextView textViewTimelineCarNo;

    public final TextView textViewUpdateDb;

    public final TextView textViewVersion;

    public final TextView textViewVersionContent;

    public final TextView textViewVipTitle;

    public final TextView textViewWidget;

    public final TextView textViewWidgetContent;

    public final TextView textViewWidgetTitle;

    public final Toolbar toolbar;

    public final LinearLayout viewAdsFree;

    public final RelativeLayout viewAutoShowMaps;

    public final RelativeLayout viewAutoSwitchBg;

    public final LinearLayout viewColorTheme;

    /**
     * The three dividers are typed as plain View. The lookup only needs them to exist, so no
     * narrower type is checked.
     */
    public final View viewDivider1;

    public final View viewDivider2;

    public final View viewDivider3;

    public final LinearLayout viewFrequency;

    public final RelativeLayout viewTimelineCarNo;

    public final ConstraintLayout viewVersion;

    public final ImageView viewVersionDot;

    /**
     * Stores each argument as given, with no null or type checks; the non-null guarantee comes
     * only from bind. Most parameters share the type TextView. Swapping two of them here or in the
     * call inside bind would still compile but silently bind the wrong views, so the orders must
     * stay matched.
     */
    public FragmentSettingsBinding(CoordinatorLayout rootView, AppBarLayout appBar,
            BottomSheetQuestionnaireBinding bottomSheetQuestionnaire, ScrollView scrollView,
            SwitchCompat switchAutoShowMaps, SwitchCompat switchAutoSwitchBg,
            SwitchCompat switchTimelineCarNo, TextView textViewAboutTitle, TextView textViewAdChoices,
            TextView textViewAdsFree, TextView textViewAdsFreeContent, TextView textViewAutoShowMaps,
            TextView textViewAutoSwitchBg, TextView textViewClearSearchHistory,
            TextView textViewColorTheme, TextView textViewColorTheme2,
            TextView textViewColorThemeContent, TextView textViewFaq, TextView textViewFrequency,
            TextView textViewFrequencyContent, TextView textViewHint, TextView textViewLanguage,
            TextView textViewLicenses, TextView textViewPreferencesTitle, TextView textViewRestore,
            TextView textViewTheme, TextView textViewTimelineCarNo, TextView textViewUpdateDb,
            TextView textViewVersion, TextView textViewVersionContent, TextView textViewVipTitle,
            TextView textViewWidget, TextView textViewWidgetContent, TextView textViewWidgetTitle,
            Toolbar toolbar, LinearLayout viewAdsFree, RelativeLayout viewAutoShowMaps,
            RelativeLayout viewAutoSwitchBg, LinearLayout viewColorTheme, View viewDivider1,
            View viewDivider2, View viewDivider3, LinearLayout viewFrequency,
            RelativeLayout viewTimelineCarNo, ConstraintLayout viewVersion, ImageView viewVersionDot) {
        this.rootView = rootView;
        this.appBar = appBar;
        this.bottomSheetQuestionnaire = bottomSheetQuestionnaire;
        this.scrollView = scrollView;
        this.switchAutoShowMaps = switchAutoShowMaps;
        this.switchAutoSwitchBg = switchAutoSwitchBg;
        this.switchTimelineCarNo = switchTimelineCarNo;
        this.textViewAboutTitle = textViewAboutTitle;
        this.textViewAdChoices = textViewAdChoices;
        this.textViewAdsFree = textViewAdsFree;
        this.textViewAdsFreeContent = textViewAdsFreeContent;
        this.textViewAutoShowMaps = textViewAutoShowMaps;
        this.textViewAutoSwitchBg = textViewAutoSwitchBg;
        this.textViewClearSearchHistory = textViewClearSearchHistory;
        this.textViewColorTheme = textViewColorTheme;
        this.textViewColorTheme2 = textViewColorTheme2;
        this.textViewColorThemeContent = textViewColorThemeContent;
        this.textViewFaq = textViewFaq;
        this.textViewFrequency = textViewFrequency;
        this.textViewFrequencyContent = textViewFrequencyContent;
        this.textViewHint = textViewHint;
        this.textViewLanguage = textViewLanguage;
        this.textViewLicenses = textViewLicenses;
        this.textViewPreferencesTitle = textViewPreferencesTitle;
        this.textViewRestore = textViewRestore;
        this.textViewTheme = textViewTheme;
        this.textViewTimelineCarNo = textViewTimelineCarNo;
        this.textViewUpdateDb = textViewUpdateDb;
        this.textViewVersion = textViewVersion;
        this.textViewVersionContent = textViewVersionContent;
        this.textViewVipTitle = textViewVipTitle;
        this.textViewWidget = textViewWidget;
        this.textViewWidgetContent = textViewWidgetContent;
        this.textViewWidgetTitle = textViewWidgetTitle;
        this.toolbar = toolbar;
        this.viewAdsFree = viewAdsFree;
        this.viewAutoShowMaps = viewAutoShowMaps;
        this.viewAutoSwitchBg = viewAutoSwitchBg;
        this.viewColorTheme = viewColorTheme;
        this.viewDivider1 = viewDivider1;
        this.viewDivider2 = viewDivider2;
        this.viewDivider3 = viewDivider3;
        this.viewFrequency = viewFrequency;
        this.viewTimelineCarNo = viewTimelineCarNo;
        this.viewVersion = viewVersion;
        this.viewVersionDot = viewVersionDot;
    }

    /**
     * Returns the top of the inflated tree with its concrete CoordinatorLayout type. This is the
     * view to add to a container or hand to whatever hosts the screen.
     */
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * When attachToParent is true, parent must be non-null, since it is used directly in addView.
     * When it is false, parent may be null and is only passed to the inflater, which can use it to
     * build the root's layout parameters.
     */
    public static FragmentSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Always passing false keeps the return value equal to the layout's own root. With true,
        // LayoutInflater returns the parent instead, and bind would then search and cast the
        // parent rather than the settings layout.
        View root = inflater.inflate(R.layout.fragment_settings, parent, false);
        if (attachToParent) {
            // Adding the root by hand after inflation gives the same attached result as attaching
            // during inflation, while still keeping a reference to the layout root for bind.
            parent.addView(root);
        }
        // If bind throws here, a root that was already added to parent stays attached, because
        // nothing removes it on failure.
        return bind(root);
    }

    /**
     * Works on any view that is a CoordinatorLayout and whose subtree holds all the required ids,
     * so it can also wrap a tree inflated elsewhere. It throws NullPointerException naming the
     * first absent id. It throws ClassCastException if the root has the wrong type, but only after
     * every lookup has succeeded.
     */
    public static FragmentSettingsBinding bind(View rootView) {
        // Each lookup records its id first so the error below can name the missing view.
        int id;
        // The labelled block holds all lookups and the success return. Any break skips the return
        // and lands on the error code after the block, so falling out of the block always means
        // failure. The label and the later local String share a name legally, since Java keeps
        // labels in a separate namespace.
        missingId: {
            id = R.id.app_bar;
            AppBarLayout appBar = rootView.findViewById(id);
            if (appBar == null) {
                break missingId;
            }
            id = R.id.bottom_sheet_questionnaire;
            // The bottom sheet is fetched as a plain View, because only its nested binding is
            // kept, not its concrete type.
            View bottomSheetQuestionnaire = rootView.findViewById(id);
            if (bottomSheetQuestionnaire == null) {
                break missingId;
            }
            // The nested bind runs before the remaining lookups. Any exception it raises therefore
            // surfaces before the later ids in this method are checked.
            BottomSheetQuestionnaireBinding binding_bottomSheetQuestionnaire = BottomSheetQuestionnaireBinding.bind(bottomSheetQuestionnaire);

            // The remaining lookups repeat the same record, find, check pattern, and their order
            // decides which id is reported when several are absent. For example, if both
            // textView_faq and toolbar are missing, textView_faq is named, because it is checked
            // first and the break stops all later checks.
            id = R.id.scrollView;
            ScrollView scrollView = rootView.findViewById(id);
            if (scrollView == null) {
                break missingId;
            }
            id = R.id.switch_auto_show_maps;
            SwitchCompat switchAutoShowMaps = rootView.findViewById(id);
            if (switchAutoShowMaps == null) {
                break missingId;
            }
            id = R.id.switch_auto_switch_bg;
            SwitchCompat switchAutoSwitchBg = rootView.findViewById(id);
            if (switchAutoSwitchBg == null) {
                break missingId;
            }
            id = R.id.switch_timeline_carNo;
            SwitchCompat switchTimelineCarNo = rootView.findViewById(id);
            if (switchTimelineCarNo == null) {
                break missingId;
            }
            id = R.id.textView_about_title;
            TextView textViewAboutTitle = rootView.findViewById(id);
            if (textViewAboutTitle == null) {
                break missingId;
            }
            id = R.id.textView_ad_choices;
            TextView textViewAdChoices = rootView.findViewById(id);
            if (textViewAdChoices == null) {
                break missingId;
            }
            id = R.id.textView_ads_free;
            TextView textViewAdsFree = rootView.findViewById(id);
            if (textViewAdsFree == null) {
                break missingId;
            }
            id = R.id.textView_ads_free_content;
            TextView textViewAdsFreeContent = rootView.findViewById(id);
            if (textViewAdsFreeContent == null) {
                break missingId;
            }
            id = R.id.textView_auto_show_maps;
            TextView textViewAutoShowMaps = rootView.findViewById(id);
            if (textViewAutoShowMaps == null) {
                break missingId;
            }
            id = R.id.textView_auto_switch_bg;
            TextView textViewAutoSwitchBg = rootView.findViewById(id);
            if (textViewAutoSwitchBg == null) {
                break missingId;
            }
            id = R.id.textView_clear_search_history;
            TextView textViewClearSearchHistory = rootView.findViewById(id);
            if (textViewClearSearchHistory == null) {
                break missingId;
            }
            id = R.id.textView_color_theme;
            TextView textViewColorTheme = rootView.findViewById(id);
            if (textViewColorTheme == null) {
                break missingId;
            }
            id = R.id.textView_color_theme2;
            TextView textViewColorTheme2 = rootView.findViewById(id);
            if (textViewColorTheme2 == null) {
                break missingId;
            }
            id = R.id.textView_color_theme_content;
            TextView textViewColorThemeContent = rootView.findViewById(id);
            if (textViewColorThemeContent == null) {
                break missingId;
            }
            id = R.id.textView_faq;
            TextView textViewFaq = rootView.findViewById(id);
            if (textViewFaq == null) {
                break missingId;
            }
            id = R.id.textView_frequency;
            TextView textViewFrequency = rootView.findViewById(id);
            if (textViewFrequency == null) {
                break missingId;
            }
            id = R.id.textView_frequency_content;
            TextView textViewFrequencyContent = rootView.findViewById(id);
            if (textViewFrequencyContent == null) {
                break missingId;
            }
            id = R.id.textView_hint;
            TextView textViewHint = rootView.findViewById(id);
            if (textViewHint == null) {
                break missingId;
            }
            id = R.id.textView_language;
            TextView textViewLanguage = rootView.findViewById(id);
            if (textViewLanguage == null) {
                break missingId;
            }
            id = R.id.textView_licenses;
            TextView textViewLicenses = rootView.findViewById(id);
            if (textViewLicenses == null) {
                break missingId;
            }
            id = R.id.textView_preferences_title;
            TextView textViewPreferencesTitle = rootView.findViewById(id);
            if (textViewPreferencesTitle == null) {
                break missingId;
            }
            id = R.id.textView_restore;
            TextView textViewRestore = rootView.findViewById(id);
            if (textViewRestore == null) {
                break missingId;
            }
            id = R.id.textView_theme;
            TextView textViewTheme = rootView.findViewById(id);
            if (textViewTheme == null) {
                break missingId;
            }
            id = R.id.textView_timeline_carNo;
            TextView textViewTimelineCarNo = rootView.findViewById(id);
            if (textViewTimelineCarNo == null) {
                break missingId;
            }
            id = R.id.textView_update_db;
            TextView textViewUpdateDb = rootView.findViewById(id);
            if (textViewUpdateDb == null) {
                break missingId;
            }
            id = R.id.textView_version;
            TextView textViewVersion = rootView.findViewById(id);
            if (textViewVersion == null) {
                break missingId;
            }
            id = R.id.textView_version_content;
            TextView textViewVersionContent = rootView.findViewById(id);
            if (textViewVersionContent == null) {
                break missingId;
            }
            id = R.id.textView_vip_title;
            TextView textViewVipTitle = rootView.findViewById(id);
            if (textViewVipTitle == null) {
                break missingId;
            }
            id = R.id.textView_widget;
            TextView textViewWidget = rootView.findViewById(id);
            if (textViewWidget == null) {
                break missingId;
            }
            id = R.id.textView_widget_content;
            TextView textViewWidgetContent = rootView.findViewById(id);
            if (textViewWidgetContent == null) {
                break missingId;
            }
            id = R.id.textView_widget_title;
            TextView textViewWidgetTitle = rootView.findViewById(id);
            if (textViewWidgetTitle == null) {
                break missingId;
            }
            // The Toolbar type is the AppCompat one, so the view with this id in the layout has to
            // be that class for the returned reference to have the expected type.
            id = R.id.toolbar;
            Toolbar toolbar = rootView.findViewById(id);
            if (toolbar == null) {
                break missingId;
            }
            id = R.id.view_ads_free;
            LinearLayout viewAdsFree = rootView.findViewById(id);
            if (viewAdsFree == null) {
                break missingId;
            }
            id = R.id.view_auto_show_maps;
            RelativeLayout viewAutoShowMaps = rootView.findViewById(id);
            if (viewAutoShowMaps == null) {
                break missingId;
            }
            id = R.id.view_auto_switch_bg;
            RelativeLayout viewAutoSwitchBg = rootView.findViewById(id);
            if (viewAutoSwitchBg == null) {
                break missingId;
            }
            id = R.id.view_color_theme;
            LinearLayout viewColorTheme = rootView.findViewById(id);
            if (viewColorTheme == null) {
                break missingId;
            }
            // The dividers still take part in the all-or-nothing check. Removing one from the
            // layout makes bind fail even though no behaviour is attached to it here.
            id = R.id.view_divider1;
            View viewDivider1 = rootView.findViewById(id);
            if (viewDivider1 == null) {
                break missingId;
            }
            id = R.id.view_divider2;
            View viewDivider2 = rootView.findViewById(id);
            if (viewDivider2 == null) {
                break missingId;
            }
            id = R.id.view_divider3;
            View viewDivider3 = rootView.findViewById(id);
            if (viewDivider3 == null) {
                break missingId;
            }
            id = R.id.view_frequency;
            LinearLayout viewFrequency = rootView.findViewById(id);
            if (viewFrequency == null) {
                break missingId;
            }
            id = R.id.view_timeline_carNo;
            RelativeLayout viewTimelineCarNo = rootView.findViewById(id);
            if (viewTimelineCarNo == null) {
                break missingId;
            }
            id = R.id.view_version;
            ConstraintLayout viewVersion = rootView.findViewById(id);
            if (viewVersion == null) {
                break missingId;
            }
            // This is the last of 45 lookups. Getting past it means every required view was found
            // with a non-null result.
            id = R.id.view_version_dot;
            ImageView viewVersionDot = rootView.findViewById(id);
            if (viewVersionDot == null) {
                break missingId;
            }

            // The cast of rootView happens only here, after all lookups. If the layout's top
            // element were not a CoordinatorLayout, bind would fail with ClassCastException rather
            // than the missing-view message. The argument order mirrors the constructor's
            // parameter list exactly.
            return new FragmentSettingsBinding((CoordinatorLayout) rootView, appBar,
                    binding_bottomSheetQuestionnaire, scrollView, switchAutoShowMaps,
                    switchAutoSwitchBg, switchTimelineCarNo, textViewAboutTitle, textViewAdChoices,
                    textViewAdsFree, textViewAdsFreeContent, textViewAutoShowMaps,
                    textViewAutoSwitchBg, textViewClearSearchHistory, textViewColorTheme,
                    textViewColorTheme2, textViewColorThemeContent, textViewFaq, textViewFrequency,
                    textViewFrequencyContent, textViewHint, textViewLanguage, textViewLicenses,
                    textViewPreferencesTitle, textViewRestore, textViewTheme, textViewTimelineCarNo,
                    textViewUpdateDb, textViewVersion, textViewVersionContent, textViewVipTitle,
                    textViewWidget, textViewWidgetContent, textViewWidgetTitle, toolbar,
                    viewAdsFree, viewAutoShowMaps, viewAutoSwitchBg, viewColorTheme, viewDivider1,
                    viewDivider2, viewDivider3, viewFrequency, viewTimelineCarNo, viewVersion,
                    viewVersionDot);
        }
        // Reached only through a break, so id still holds the id of the lookup that failed.
        // getResourceName turns it into the package:type/entry form, so for toolbar the text ends
        // in :id/toolbar, which is easier to match to the layout than a raw integer.
        String missingId = rootView.getResources().getResourceName(id);
        // NullPointerException is unchecked, so neither bind nor inflate declares it. A mismatch
        // between the layout and this class therefore shows up the first time the screen is bound,
        // not at compile time.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
