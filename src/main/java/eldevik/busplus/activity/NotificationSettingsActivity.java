/*
 * Shows the reminders in tabs, one RouteNotificationFragment per ListType, whose code is the
 * page's position. The pages are found again by their listType among the manager's fragments,
 * which the menu actions and refreshPages use. Removing picks the current page's reminders through
 * its own dialog; removing all asks for a confirmation first.
 */
package eldevik.busplus.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import eldevik.busplus.Analytics2;
import eldevik.busplus.BaseActivity;
import eldevik.busplus.R;
import eldevik.busplus.RouteNotificationFragment;
import eldevik.busplus.ThemeHelper;

/**
 * The arrival reminders (drawer "notification"): a page per kind (upcoming, ended, routine), each
 * a RouteNotificationFragment. The menu deletes some or all of the current page's reminders.
 */
public class NotificationSettingsActivity extends BaseActivity {
    public ViewPager viewPager;
    public TabLayout tabLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_settings);
        setTitle(R.string.notification);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ThemeHelper.ThemeStyle theme = ThemeHelper.getThemeStyle(this);
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        // The tab bar takes its colours from the current theme; unselected titles are grey.
        tabLayout.setBackgroundColor(theme.getPrimaryDark());
        tabLayout.setSelectedTabIndicatorColor(theme.getGradientColor0());
        tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.grey_400), theme.getGradientColor0());
        // Keeps up to two pages beside the current one alive, so refreshPages and getCurrentPage
        // can reach them without a swipe.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new NotificationPagerAdapter());
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics2.logScreen(this, "Notification Settings Screen");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_notification_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        RouteNotificationFragment page = getCurrentPage();
        // Without a current page, each action falls through to the default handling.
        if (item.getItemId() == R.id.action_remove && page != null) {
            page.showRemoveDialog();
            return true;
        } else if (item.getItemId() == R.id.action_remove_all && page != null) {
            // Deleting everything happens only after the user confirms.
            new AlertDialog.Builder(this, ThemeHelper.getThemeStyle(this).getAlertDialogStyle())
                    .setTitle(R.string.notification_remove_all_confirm)
                    .setPositiveButton(R.string.confirm, (dialog, which) -> page.deleteAllNotifications())
                    .setNegativeButton(R.string.cancel, null)
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Reloads every page, after a change that touches more than one kind.
     */
    public void refreshPages() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // Only pages attached to the activity are reloaded.
            if (fragment instanceof RouteNotificationFragment && fragment.isAdded()) {
                ((RouteNotificationFragment) fragment).refreshNotifications();
            }
        }
    }

    public RouteNotificationFragment getCurrentPage() {
        // The position is turned into a list type and the page is matched by that type, not by a
        // tag.
        RouteNotificationFragment.ListType type = RouteNotificationFragment.ListType.fromCode(viewPager.getCurrentItem());
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RouteNotificationFragment && ((RouteNotificationFragment) fragment).listType == type) {
                return (RouteNotificationFragment) fragment;
            }
        }
        // Null when the page for this position has not been made yet.
        return null;
    }

    public class NotificationPagerAdapter extends FragmentPagerAdapter {
        public NotificationPagerAdapter() {
            // Only the shown page is resumed; the others are held at started.
            super(getSupportFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            // Called only when the manager has no fragment for the position yet; the fragment
            // comes from newInstance, called on a new instance.
            return new RouteNotificationFragment().newInstance(RouteNotificationFragment.ListType.fromCode(position));
        }

        @Override
        public int getCount() {
            // One page per list type.
            return RouteNotificationFragment.ListType.values().length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Any type other than ended or routine gets the available title.
            switch (RouteNotificationFragment.ListType.fromCode(position)) {
                case ENDED:
                    return getString(R.string.notification_ended);
                case ROUTINE:
                    return getString(R.string.notification_routine);
                default:
                    return getString(R.string.notification_available);
            }
        }
    }
}
