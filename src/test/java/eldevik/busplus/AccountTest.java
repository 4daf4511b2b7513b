/*
 * Exercises the app's account flows end to end under Robolectric against the backend provided by
 * BackendRule: email sign-in and sign-up, profile editing, sign-out, and collection backup and
 * restore. The helpers signIn, login, signUp and collectStop set up the state the tests build on.
 * Each helper waits on a condition with TimelineTest.await instead of assuming a reply has already
 * arrived. Account state is spread across app preferences, the session and the LitePal database.
 * AccountEndpoint.instance exposes what the server stored, so tests assert both the local side and
 * the server side. setUp pauses the Choreographer, so frames advance only when the waits step
 * them.
 */
package eldevik.busplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import eldevik.busplus.activity.AddressActivity;
import eldevik.busplus.activity.EmailSignUpActivity;
import eldevik.busplus.activity.MainActivity;
import eldevik.busplus.activity.ProfileActivity;
import eldevik.busplus.activity.SignUpActivity;
import eldevik.busplus.backend.AccountEndpoint;
import eldevik.busplus.backend.BackendServer;
import eldevik.busplus.models.BusCollectionModel;
import eldevik.busplus.models.BusStopCollectionModel;
import eldevik.busplus.models.ProfileModel;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * The Robolectric application through which preferences, session and database reads in the
     * tests are made.
     */
    public final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // the profile's and the main screen's animations don't end: frames are stepped by await
        ShadowChoreographer.setPaused(true);
    }

    /**
     * A new account of this email (password "secret1"), signed in.
     */
    public static void signIn(String email) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous callbacks set the flag that the wait below polls;
        // a local boolean could not be assigned from inside them.
        boolean[] done = new boolean[1];
        TrainApi.signUpWithEmail(app, "Tester", email, "secret1", new FacebookSignUpCallback() {
            @Override
            public void onSuccess() {
                // The login is chained inside sign-up's success so that it runs only once the
                // account exists.
                TrainApi.loginWithEmail(app, email, "secret1", new ProfileCallback() {
                    @Override
                    public void onSuccess(ProfileModel profile) {
                        // Saving the profile here is what makes the app count as signed in, which
                        // the assertion after the wait checks.
                        PrefUtil.putObject(app, "pref_profile", profile);
                        done[0] = true;
                    }
                });
            }
        });
        // No failure callback is overridden, so a failed sign-up or login never sets the flag.
        TimelineTest.await(() -> done[0]);
        assertTrue(AppUtils.isLoggedIn(app));
    }

    public static SignUpActivity login(String email, String password) throws InterruptedException {
        // Resetting first means that getLatestDialog in the wait below sees only dialogs from this
        // login attempt.
        ShadowDialog.reset();
        SignUpActivity login = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        login.binding.emailEditText.setText(email);
        login.binding.passwordEditText.setText(password);
        login.binding.loginButton.performClick();
        // Either outcome ends the wait. A finishing activity means the user is signed in, and a
        // showing AlertDialog means the login was not accepted; callers tell the two apart with
        // isFinishing.
        TimelineTest.await(() -> login.isFinishing() || (ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        return login;
    }

    public static EmailSignUpActivity signUp(Intent intent) throws InterruptedException {
        EmailSignUpActivity signUp = Robolectric.buildActivity(EmailSignUpActivity.class, intent).setup().get();
        signUp.binding.nicknameEditText.setText("Ada");
        signUp.binding.passwordEditText.setText("secret1");
        signUp.binding.rePasswordEditText.setText("secret1");
        signUp.binding.signUpButton.performClick();
        // A successful sign-up finishes the activity, while a refused one, such as a duplicate
        // email, shows a toast instead; the caller checks which happened.
        TimelineTest.await(() -> signUp.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        return signUp;
    }

    /**
     * An unknown email's sign-in offers the email sign-up, whose account is then signed in; a
     * second sign-up of the email is refused; a wrong password doesn't sign in.
     */
    @Test
    public void signInOffersSignUpThenSignsInAndDuplicateOrWrongPasswordFail() throws Exception {
        // No account exists yet for this email, so the login stays open and shows a dialog whose
        // positive button offers sign-up.
        SignUpActivity login = login("ada@example.com", "secret1");
        assertFalse(login.isFinishing());
        StartApp.save(login, "target/screens/account-1-sign-in.png");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the click's handler before the wait looks for the started activity.
        shadowOf(Looper.getMainLooper()).idle();
        TimelineTest.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent offered = shadowOf(login).getNextStartedActivity();
        assertEquals(EmailSignUpActivity.class.getName(), offered.getComponent().getClassName());
        // The offered sign-up screen carries the typed email as its username extra.
        assertEquals("ada@example.com", offered.getStringExtra("username"));

        EmailSignUpActivity signUp = signUp(offered);
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
        // Robolectric does not pass results between activities, so the sign-up's result is handed
        // to the login by hand. The login is then expected to finish with RESULT_OK.
        shadowOf(login).receiveResult(offered, Activity.RESULT_OK, shadowOf(signUp).getResultIntent());
        TimelineTest.await(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(AppUtils.isLoggedIn(app));
        // The expected name is the nickname that the signUp helper typed.
        assertEquals("Ada", AppUtils.getProfile(app).name);

        // Reset so that the toast checked next comes from this second sign-up attempt.
        ShadowToast.reset();
        // Reusing the same intent signs up the same email again, which must be refused with the
        // duplicate-email toast.
        assertFalse(signUp(offered).isFinishing());
        assertEquals(app.getString(R.string.email_duplicate), ShadowToast.getTextOfLatestToast());

        // Clearing the session first means that isLoggedIn afterwards reflects only the
        // wrong-password attempt.
        SessionManager.clearSession(app);
        assertFalse(login("ada@example.com", "wrong-password").isFinishing());
        assertFalse(AppUtils.isLoggedIn(app));
    }

    /**
     * The profile renames, takes a picked picture cropped as the avatar, keeps a home
     * address, and signs out.
     */
    @Test
    public void profileRenamesSetsAvatarAndHomeAndSignsOut() throws Exception {
        signIn("bo@example.com");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The server-side record, used to check that edits reached the backend and not only local
        // preferences.
        AccountEndpoint.Account account = AccountEndpoint.instance.accounts.get("bo@example.com");

        profile.titleView.performClick();
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.editText_main)).setText("Bo");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits on the local profile, then checks that the server copy and the title view agree
        // with it.
        TimelineTest.await(() -> "Bo".equals(AppUtils.getProfile(app).name));
        assertEquals("Bo", account.profile.name);
        assertEquals("Bo", profile.titleView.getText().toString());

        // A small JPEG written to the cache directory gives the crop screen a real file to decode.
        File picture = new File(app.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivers the file as the result for request code 202, which the profile is expected to
        // answer by starting the crop activity read next.
        profile.onActivityResult(202, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(profile).getNextStartedActivity();
        // The crop activity runs for real, and its result code and intent are passed back to the
        // profile by hand.
        UCropActivity cropped = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        shadowOf(profile).receiveResult(crop, shadowOf(cropped).getResultCode(), shadowOf(cropped).getResultIntent());
        TimelineTest.await(() -> AppUtils.getProfile(app).avatar != null);
        assertEquals(account.profile.avatar, AppUtils.getProfile(app).avatar);
        // The local avatar must equal the server's copy, and exactly one image must have been
        // uploaded.
        assertEquals(1, AccountEndpoint.instance.images.size());

        // The home row opens AddressActivity; the search and pick that follow mirror
        // AddressTest.search.
        profile.homeRowView.performClick();
        Intent home = shadowOf(profile).getNextStartedActivity();
        AddressActivity address = Robolectric.buildActivity(AddressActivity.class, home).setup().get();
        address.toolbarBinding.editTextSearch.setText("台北101");
        address.onEditorAction(address.toolbarBinding.editTextSearch, EditorInfo.IME_ACTION_SEARCH, null);
        TimelineTest.await(() -> !address.predictions.isEmpty());
        address.binding.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        TimelineTest.await(address::isFinishing);
        // After the result is fed back, the profile must show the chosen place and the server must
        // hold exactly one address.
        shadowOf(profile).receiveResult(home, Activity.RESULT_OK, shadowOf(address).getResultIntent());
        assertEquals("pl-taipei-101", profile.homeAddress.placeId);
        assertEquals(profile.homeAddress.address, profile.homeAddressView.getText().toString());
        assertEquals(1, account.addresses.size());
        StartApp.save(profile, "target/screens/account-2-profile.png");

        // Sign-out goes through a confirmation dialog. Afterwards the profile finishes with
        // RESULT_OK and the local profile is gone.
        profile.logoutRowView.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TimelineTest.await(profile::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        assertFalse(AppUtils.isLoggedIn(app));
        assertNull(AppUtils.getProfile(app));
    }

    /**
     * Saves an "all" collection, then collects one fixed stop into it. The wait ends when the
     * database holds exactly one stop, so no stops may be stored beforehand.
     */
    public static void collectStop(Activity activity) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        BusCollectionModel all = new BusCollectionModel();
        all.CollectionId = "all";
        all.Name = app.getString(R.string.collection_all);
        all.save();
        BusStopCollectionModel stop = new BusStopCollectionModel();
        stop.area = "1";
        stop.routeID = "10912";
        stop.stopID = "10912004";
        stop.routeName = "忠孝幹線";
        stop.stopName = "市政府";
        stop.destination = "捷運市政府站";
        // The callback is empty; completion is detected by counting database rows instead.
        FavoriteUtil.collectStop(activity, stop, collected -> { });
        TimelineTest.await(() -> LitePal.count(BusStopCollectionModel.class) == 1);
    }

    /**
     * Signed in with auto sync on, collecting a stop uploads a backup; on a fresh install,
     * signing in from the drawer restores the collections.
     */
    @Test
    public void collectingBacksUpAndSigningInOnAFreshInstallRestores() throws Exception {
        // Prepares the database, the XML assets and the intro flag that the later MainActivity
        // launch runs with.
        LitePal.initialize(app);
        assertTrue(XmlAssetLoader.load(app));
        PrefUtil.putBoolean(app, "pref_intro", true);
        signIn("cy@example.com");
        collectStop(Robolectric.buildActivity(Activity.class).setup().get());
        AccountEndpoint.Account account = AccountEndpoint.instance.accounts.get("cy@example.com");
        // With a default of true, the wait ends only after a completed backup has actually written
        // pref_backup_fail as false.
        TimelineTest.await(() -> !PrefUtil.getBoolean(app, "pref_backup_fail", true));
        // The server counted one stop, and the uploaded payload holds the collected stop's id.
        assertEquals(1, account.status.amount);
        assertEquals("10912004", account.backup.get(0).getAsJsonObject().getAsJsonArray("payload")
                .get(0).getAsJsonObject().get("stopId").getAsString());

        // a fresh install: no collections, not signed in
        LitePal.deleteAll(BusStopCollectionModel.class);
        LitePal.deleteAll(BusCollectionModel.class);
        SessionManager.clearSession(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // While signed out, tapping the drawer's mask is expected to start the sign-in activity.
        main.drawerBinding.mask.performClick();
        Intent signIn = shadowOf(main).getNextStartedActivity();
        SignUpActivity login = login("cy@example.com", "secret1");
        // The login runs as a separate activity, so only its result code is passed back to main,
        // with no data intent.
        shadowOf(main).receiveResult(signIn, shadowOf(login).getResultCode(), null);
        // The restore is asynchronous: main must re-create the backed-up stop and show the profile
        // name set by signIn.
        TimelineTest.await(() -> LitePal.count(BusStopCollectionModel.class) == 1);
        assertEquals("10912004", LitePal.findAll(BusStopCollectionModel.class).get(0).stopID);
        assertEquals("Tester", main.drawerBinding.nickname.getText().toString());
    }

    /**
     * Settings' restore, with collections here that differ from the backup, asks first; "use
     * the backup" replaces them.
     */
    @Test
    public void settingsRestoreAsksBeforeReplacingDifferentCollections() throws Exception {
        LitePal.initialize(app);
        assertTrue(XmlAssetLoader.load(app));
        PrefUtil.putBoolean(app, "pref_intro", true);
        signIn("ed@example.com");
        collectStop(Robolectric.buildActivity(Activity.class).setup().get());
        TimelineTest.await(() -> !PrefUtil.getBoolean(app, "pref_backup_fail", true));
        // Deleting the local stop makes the local collections differ from the backup, which is the
        // conflict the restore must ask about.
        LitePal.deleteAll(BusStopCollectionModel.class);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.drawerBinding.settingsDrawer.performClick();
        // Steps ten frames so the settings fragment has been added before it is looked up by tag.
        TimelineTest.frames(10);
        SettingsFragment settings = (SettingsFragment) main.getSupportFragmentManager().findFragmentByTag("settings");
        // Reset so that only the dialog raised by the restore can satisfy the wait below.
        ShadowDialog.reset();
        settings.binding.textViewRestore.performClick();
        TimelineTest.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog conflict = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button is identified as the "use the backup" choice by its label.
        assertEquals(app.getString(R.string.backup_cover), conflict.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        conflict.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TimelineTest.await(() -> LitePal.count(BusStopCollectionModel.class) == 1);
        TimelineTest.await(() -> app.getString(R.string.restore_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * A backup whose amount the server reports otherwise than uploaded counts as failed; the
     * profile's retry sheet backs up again.
     */
    @Test
    public void backupAmountMismatchSetsBackupFail() throws Exception {
        signIn("di@example.com");
        collectStop(Robolectric.buildActivity(Activity.class).setup().get());
        TimelineTest.await(() -> !PrefUtil.getBoolean(app, "pref_backup_fail", true));

        // From here on the backend answers with an amount of 5 although one stop was uploaded, so
        // the next backup's amount check must fail.
        backend.serverAnswering("{\"amount\":5,\"lastBackupDate\":\"2024-05-06T08:00:00+08:00\"}");
        CollectionSyncHelper.autoBackup(app);
        // With a default of false, the wait ends only when the failure flag has really been set to
        // true.
        TimelineTest.await(() -> PrefUtil.getBoolean(app, "pref_backup_fail", false));

        // the profile offers the retry, which backs up to the server again
        BackendServer.start();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Because the failure flag is set, the profile opens with its retry sheet already
        // expanded.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, profile.bottomSheetBehavior.getState());
        profile.bottomSheetView.findViewById(R.id.button_retry).performClick();
        TimelineTest.await(() -> !PrefUtil.getBoolean(app, "pref_backup_fail", true));
        assertEquals(app.getString(R.string.backup_success), ShadowToast.getTextOfLatestToast());
    }

    /**
     * With auto sync turned off in the profile, signing in from the drawer with stops kept here
     * leaves no loading dialog up and offers the backup-failed dialog instead.
     */
    @Test
    public void signingInWithAutoSyncOffOffersBackupFailInsteadOfEndlessLoading() throws Exception {
        LitePal.initialize(app);
        assertTrue(XmlAssetLoader.load(app));
        PrefUtil.putBoolean(app, "pref_intro", true);
        signIn("fa@example.com");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // With auto sync off and then signed out, stops can exist locally while no automatic
        // backup is made.
        profile.autoSyncRowView.performClick();
        assertFalse(profile.autoSyncSwitch.isChecked());
        profile.logoutRowView.performClick();
        TimelineTest.await(profile::isFinishing);
        assertFalse(AppUtils.isLoggedIn(app));
        // The stop is collected while signed out, so it exists only locally.
        collectStop(Robolectric.buildActivity(Activity.class).setup().get());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.drawerBinding.mask.performClick();
        Intent signIn = shadowOf(main).getNextStartedActivity();
        SignUpActivity login = login("fa@example.com", "secret1");
        shadowOf(main).receiveResult(signIn, shadowOf(login).getResultCode(), null);
        // Waits for any showing AlertDialog, then uses its title to confirm that it is the
        // backup-failed one.
        TimelineTest.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(app.getString(R.string.backup_fail_title), title.getText().toString());
        // No ProgressDialog may still be showing; a loading dialog left up would be the endless
        // loading the test name rules out.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof ProgressDialog && shown.isShowing());
        }
    }
}
