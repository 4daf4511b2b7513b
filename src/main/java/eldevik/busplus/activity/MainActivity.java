/*
 * Runs the four bottom tabs in one fragment container, the drawer, and the collection sync answers
 * after a sign-in. Bar clicks, drawer entries, the launch intent and onSearchFinished all end in
 * selectTab, which hides the fragment under the current tab's tag and shows or first adds the one
 * under the new tag. currentTab is the only record of which tab shows; it is saved with the
 * instance state so that it still matches the fragments the manager restores. Sign-in and profile
 * results refresh the header, and a successful sign-in starts the restore, whose outcome comes
 * back through the SyncCallback methods.
 */
package eldevik.busplus.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Toast;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

import eldevik.busplus.AddressSearchFragment;
import eldevik.busplus.AppUtils;
import eldevik.busplus.BaseActivity;
import eldevik.busplus.BaseFragment;
import eldevik.busplus.BaseFragment2;
import eldevik.busplus.CollectionSyncHelper;
import eldevik.busplus.HomeFragment;
import eldevik.busplus.MainFragment;
import eldevik.busplus.NativeAdHelper;
import eldevik.busplus.ProfileBinding;
import eldevik.busplus.R;
import eldevik.busplus.SettingsFragment;
import eldevik.busplus.ShareSheet;
import eldevik.busplus.SyncCallback;
import eldevik.busplus.ThemeHelper;
import eldevik.busplus.models.ProfileModel;

/**
 * The main screen: the bottom tabs Home, stop map, metro and settings over one fragment container,
 * and the navigation drawer (ProfileBinding). A tab's fragment is made by createTabFragment the
 * first time the tab is selected and kept, hidden, while another tab shows.
 */
public class MainActivity extends BaseActivity implements SyncCallback {

    /**
     * Tab numbers index TAB_TAGS and the bar's menu items by position, and the bar's listener
     * takes an item's order as the number, so the menu's items must stand in this order.
     */
    public static final int TAB_HOME = 0;
    public static final int TAB_STOP_MAP = 1;
    public static final int TAB_METRO = 2;
    public static final int TAB_SETTINGS = 3;
    /**
     * A tab's fragment is found again only by its tag, whether it was hidden or brought back after
     * recreation.
     */
    public static final String[] TAB_TAGS = {"home", "stopMap", "metro", "settings"};
    /**
     * Both codes refresh the drawer header on return; only REQUEST_LOGIN with RESULT_OK starts a
     * restore.
     */
    public static final int REQUEST_LOGIN = 100;
    public static final int REQUEST_PROFILE = 101;

    public DrawerLayout drawerLayout;
    public BottomNavigationView bottomBar;
    public ProfileBinding drawerBinding;
    public ActionBarDrawerToggle drawerToggle;
    /**
     * -1 means no tab yet, so the first selectTab never returns early and getCurrentFragment gives
     * null.
     */
    public int currentTab = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.drawer_layout);
        bottomBar = findViewById(R.id.bottom_bar);
        drawerBinding = ProfileBinding.bind(findViewById(R.id.view_drawer));
        setupDrawer();
        restoreSession();

        bottomBar.setOnItemSelectedListener(item -> {
            // The item's order, not its id, is used as the tab number.
            selectTab(item.getOrder());
            return true;
        });
        // A reselection goes to the shown fragment; selectTab would return early for it anyway.
        bottomBar.setOnItemReselectedListener(item -> onTabReselected());

        if (savedInstanceState != null) {
            // The fragment manager has brought the tabs back, with the hidden ones still hidden.
            currentTab = savedInstanceState.getInt("tab", TAB_HOME);
            // No transaction here: only the number and the bar's check are put back, since the
            // fragments exist already.
            bottomBar.getMenu().getItem(currentTab).setChecked(true);
        } else {
            // Only on a fresh start, so a rotation does not reopen the intent's tab or its
            // dialogs.
            showTab(getPageTab(getIntent()));
            handleIntentExtras(getIntent());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tab", currentTab);
    }

    /**
     * Shortcuts open the app on a tab by the extra "page": "metro" or "stopMap".
     */
    public int getPageTab(Intent intent) {
        // A null intent, a missing extra or any other value gives Home; for example "stopMap"
        // gives 1.
        String page = intent == null ? null : intent.getStringExtra("page");
        if ("metro".equals(page)) {
            return TAB_METRO;
        } else if ("stopMap".equals(page)) {
            return TAB_STOP_MAP;
        }
        return TAB_HOME;
    }

    /**
     * A push opened from the splash screen hands its text on; TimelineService sends "routeNotFound"
     * when the route of a tapped notification is gone.
     */
    public void handleIntentExtras(Intent intent) {
        // The dialog needs both extras; it has only an OK button that closes it.
        if (intent.hasExtra("notification_title") && intent.hasExtra("notification_content")) {
            new AlertDialog.Builder(this, ThemeHelper.getThemeStyle(this).getAlertDialogStyle())
                    .setTitle(intent.getStringExtra("notification_title"))
                    .setMessage(intent.getStringExtra("notification_content"))
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
        if (intent.getBooleanExtra("routeNotFound", false)) {
            AppUtils.showRouteNotFoundDialog(this);
        }
    }

    /**
     * The fragment of each tab; a tab whose screen is not in the app yet has none and shows nothing.
     */
    public Fragment createTabFragment(int tab) {
        // For a number outside the four, selectTab adds nothing but still hides the old tab and
        // records the new one.
        switch (tab) {
            case TAB_HOME:
                return new HomeFragment();
            case TAB_STOP_MAP:
                return new AddressSearchFragment();
            case TAB_METRO:
                return new MainFragment();
            case TAB_SETTINGS:
                return new SettingsFragment();
            default:
                return null;
        }
    }

    public void showTab(int tab) {
        // Checks the bar item too, so the bar agrees when the tab is chosen from code rather than
        // by a tap.
        bottomBar.getMenu().getItem(tab).setChecked(true);
        selectTab(tab);
    }

    public void selectTab(int tab) {
        // Choosing the tab already shown makes no transaction.
        if (tab == currentTab) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Read before currentTab changes, so this is still the old tab's fragment.
        Fragment current = getCurrentFragment();
        if (current != null) {
            transaction.hide(current);
        }
        // Present after an earlier visit or after the manager restored it.
        Fragment next = fragmentManager.findFragmentByTag(TAB_TAGS[tab]);
        if (next != null) {
            transaction.show(next);
        } else {
            next = createTabFragment(tab);
            if (next != null) {
                transaction.add(R.id.fragment_container, next, TAB_TAGS[tab]);
            }
        }
        // commit is asynchronous: the added fragment is not findable until the transactions run.
        transaction.commit();
        // Set even when no fragment was made, so the tab counts as shown with an empty container.
        currentTab = tab;
    }

    public Fragment getCurrentFragment() {
        // Null before any tab, or when the tab's fragment is not added yet or does not exist.
        return currentTab < 0 ? null : getSupportFragmentManager().findFragmentByTag(TAB_TAGS[currentTab]);
    }

    public void onTabReselected() {
        Fragment fragment = getCurrentFragment();
        // Only BaseFragment2 tabs react to a second tap on their item.
        if (fragment instanceof BaseFragment2) {
            ((BaseFragment2) fragment).onTabReselected(true);
        }
    }

    /**
     * Each entry closes the drawer first, then opens its screen or action.
     */
    public void setupDrawer() {
        // The header: the profile when signed in, else the sign-in.
        drawerBinding.mask.setOnClickListener(v -> {
            closeDrawer();
            if (AppUtils.isLoggedIn(this)) {
                // Started for a result so that onActivityResult can refresh the header and, after
                // a sign-in, restore.
                startActivityForResult(new Intent(this, ProfileActivity.class), REQUEST_PROFILE);
            } else {
                startActivityForResult(new Intent(this, SignUpActivity.class), REQUEST_LOGIN);
            }
        });
        drawerBinding.termini.setOnClickListener(v -> {
            closeDrawer();
            startActivity(new Intent(this, TerminiActivity.class));
        });
        drawerBinding.notification.setOnClickListener(v -> {
            closeDrawer();
            startActivity(new Intent(this, NotificationSettingsActivity.class));
        });
        drawerBinding.settingsDrawer.setOnClickListener(v -> {
            closeDrawer();
            // Settings is a tab, so the entry switches to it instead of starting a screen.
            showTab(TAB_SETTINGS);
        });
        drawerBinding.stars.setOnClickListener(v -> {
            closeDrawer();
            AppUtils.openPlayStore(this);
        });
        drawerBinding.facebook.setOnClickListener(v -> {
            closeDrawer();
            AppUtils.openFacebookPage(this);
        });
        drawerBinding.invite.setOnClickListener(v -> {
            closeDrawer();
            // A plain-text share of the invite text, shown through ShareSheet with the invite
            // title.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_text));
            ShareSheet.showShareSheet(this, getString(R.string.invite_friends), intent);
        });
        drawerBinding.bike.setOnClickListener(v -> {
            closeDrawer();
            startActivity(new Intent(this, BikeActivity.class));
        });
        drawerBinding.intro.setOnClickListener(v -> {
            closeDrawer();
            startActivity(new Intent(this, IntroActivity.class));
        });
        drawerBinding.railway.setOnClickListener(v -> {
            closeDrawer();
            startActivity(new Intent(this, RailwayActivity.class));
        });
        drawerBinding.report.setOnClickListener(v -> {
            closeDrawer();
            AppUtils.openMessenger(this);
        });
    }

    /**
     * Shows the signed-in user (or a guest) and the VIP badge in the drawer's header.
     */
    public void restoreSession() {
        ProfileModel profile = AppUtils.getProfile(this);
        // A missing profile or an empty name shows the guest name.
        drawerBinding.nickname.setText(profile != null && !TextUtils.isEmpty(profile.name)
                ? profile.name : getString(R.string.guest));
        // With a null profile the load has a null model, and the profile icon is both placeholder
        // and error image.
        Glide.with(this).load(profile == null ? null : profile.avatar)
                .placeholder(R.drawable.ic_profile_photo).error(R.drawable.ic_profile_photo).into(drawerBinding.avatar);
        // The badge shows for every user who is not free.
        drawerBinding.vipBadge.setVisibility(NativeAdHelper.isFreeUser(this) ? View.GONE : View.VISIBLE);
    }

    public DrawerLayout getDrawer() {
        return drawerLayout;
    }

    public void openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    public void addDrawerListener(DrawerLayout.DrawerListener listener) {
        drawerLayout.addDrawerListener(listener);
    }

    /**
     * A tab that puts up its own toolbar with a drawer toggle hands the toggle here, so that it
     * follows configuration changes, and starts at the top.
     */
    public void scrollToTop(boolean smooth, ActionBarDrawerToggle toggle) {
        // The toggle is kept whatever the tab is, replacing any earlier one, for
        // onConfigurationChanged.
        drawerToggle = toggle;
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof BaseFragment2) {
            ((BaseFragment2) fragment).scrollToTop(smooth);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Null until a tab has handed in a toggle.
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * While Home's search panel is open, the bottom bar and the drawer are out of the way.
     */
    public void setSearchMode(boolean searchMode) {
        bottomBar.setVisibility(searchMode ? View.GONE : View.VISIBLE);
        // Locked closed, the drawer cannot be swiped open while searching.
        drawerLayout.setDrawerLockMode(searchMode ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED
                : DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * The search result screen asked for directions: they are on the stop map tab, which opens
     * its search bar.
     */
    public void onSearchFinished() {
        // showTab only schedules the switch; running pending transactions now adds the fragment,
        // so the lookup by tag finds it. The cast holds because createTabFragment makes an
        // AddressSearchFragment for this tab.
        showTab(TAB_STOP_MAP);
        getSupportFragmentManager().executePendingTransactions();
        ((AddressSearchFragment) getCurrentFragment()).onSearchBarRequested(false);
    }

    public void showSignUpHint() {
        drawerBinding.avatarDot.setVisibility(View.VISIBLE);
    }

    public void showNewVersionDot() {
        drawerBinding.dot.setVisibility(View.VISIBLE);
    }

    /**
     * Settings' flexible in-app update has been downloaded: the user restarts into it from here.
     */
    public void onUpdateDownloaded() {
        // The snackbar stays until acted on; completeUpdate installs the downloaded update and
        // restarts the app.
        Snackbar.make(findViewById(R.id.fragment_container), R.string.update_downloaded,
                        Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.restart, v -> AppUpdateManagerFactory.create(this).completeUpdate())
                .show();
    }

    public void setToolbarVisible(boolean visible) {
        // A running slide is stopped and its offset cleared, so a bar slid out by animateBottomBar
        // is not left off screen once shown.
        bottomBar.animate().cancel();
        bottomBar.setTranslationY(0);
        bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Slides the bottom bar out (the stop map's search panel) or back in.
     */
    public void animateBottomBar(boolean hide) {
        // Made visible first so that it can slide; hiding moves it down by its own height, over
        // 300 ms.
        bottomBar.setVisibility(View.VISIBLE);
        bottomBar.animate().translationY(hide ? bottomBar.getHeight() : 0).setDuration(300).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The header is refreshed whatever the result code, so a cancelled sign-in still shows the
        // current state.
        if (requestCode == REQUEST_LOGIN || requestCode == REQUEST_PROFILE) {
            restoreSession();
        }
        // Signed in: the backup on the server is restored, or the collections here are backed up.
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
            // This activity is both the context and the callback that gets the outcome.
            CollectionSyncHelper.checkAndRestore(this, this);
        }
    }

    @Override
    public void onRestoreFailed() {
        CollectionSyncHelper.showRestoreFailDialog(this, null, this);
    }

    @Override
    public void onRestoreSuccess() {
        // the widgets show the restored stops too
        AppUtils.sendWidgetUpdateBroadcasts(this);
        Toast.makeText(this, R.string.restore_success, Toast.LENGTH_SHORT).show();
        // Home may never have been opened or have no view yet; then there is nothing to refresh.
        Fragment home = getSupportFragmentManager().findFragmentByTag(TAB_TAGS[TAB_HOME]);
        if (home instanceof HomeFragment && home.getView() != null) {
            ((HomeFragment) home).refreshCollections(false);
        }
    }

    @Override
    public void onDifferentFromLocal() {
        CollectionSyncHelper.showBackupConflictDialog(this, this);
    }

    /**
     * A backup equal to the local collections needs no action.
     */
    @Override
    public void onSameAsLocal() {
    }

    @Override
    public void onError(int errorMessage) {
        // errorMessage is a string resource id.
        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackupFailed() {
        CollectionSyncHelper.showBackupFailDialog(this, this);
    }

    @Override
    public void onBackupSuccess() {
        Toast.makeText(this, R.string.backup_success, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // Back closes the drawer first, then lets the shown tab handle it, and only then leaves.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            closeDrawer();
            return;
        }
        Fragment fragment = getCurrentFragment();
        // A true return means the fragment used the press itself.
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
