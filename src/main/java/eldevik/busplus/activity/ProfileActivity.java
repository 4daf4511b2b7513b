/*
 * Shows the signed-in user's profile: avatar, name, membership, home and work addresses, backup
 * sync status and logout. onCreate binds the views, styles them and loads the profile, either from
 * the cached "pref_profile" object or from the server. It also loads the addresses. As the app bar
 * collapses, the avatar and name slide and shrink toward the toolbar: updateLayoutAnimation
 * captures screen origins and applyAnimationFrame applies them on every offset change. An avatar
 * change goes through the camera or gallery, a square uCrop crop, and then a background decode,
 * Base64 upload and save via AvatarUploadCallback. Network callbacks hand their UI work to
 * runOnUiThread and check isFinishing before touching views.
 */
package eldevik.busplus.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.gson.Gson;
import com.yalantis.ucrop.UCrop;

import eldevik.busplus.AddressCallback;
import eldevik.busplus.Analytics2;
import eldevik.busplus.AppBarStateListener;
import eldevik.busplus.AppUtils;
import eldevik.busplus.BackupCallback;
import eldevik.busplus.BaseActivity;
import eldevik.busplus.CollectionSyncHelper;
import eldevik.busplus.DateUtils;
import eldevik.busplus.ImageUploader;
import eldevik.busplus.NativeAdHelper;
import eldevik.busplus.PermissionCallback;
import eldevik.busplus.PermissionHelper;
import eldevik.busplus.PrefUtil;
import eldevik.busplus.ProfileCallback;
import eldevik.busplus.ProgressDialogs;
import eldevik.busplus.R;
import eldevik.busplus.SessionManager;
import eldevik.busplus.TextSizeCalculator;
import eldevik.busplus.ThemeHelper;
import eldevik.busplus.TrainApi;
import eldevik.busplus.models.AddressModel;
import eldevik.busplus.models.CollectionStatusModel;
import eldevik.busplus.models.ProfileModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ProfileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the storage read permission asked for before the gallery opens; its result
     * arrives in onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION_GALLERY = 200;

    /**
     * Passed to the permission settings dialog shown after storage access is refused.
     * onActivityResult re-checks the storage permission under this code and opens the gallery if
     * it is now held.
     */
    private static final int REQUEST_PERMISSION_CAMERA = 201;

    /**
     * Request code for the camera capture, which writes its photo into pictureFile.
     */
    private static final int REQUEST_CAMERA = 203;

    /**
     * Equals uCrop's own request code, so the crop started by startCrop returns under this case in
     * onActivityResult.
     */
    private static final int REQUEST_CROP = 69;

    /**
     * Request codes for AddressActivity editing the home or work slot; the result carries the
     * address as JSON under "addressModel".
     */
    private static final int REQUEST_ADDRESS_HOME = 204;

    private static final int REQUEST_ADDRESS_WORK = 205;

    /**
     * Bundle keys for the two addresses, saved as Gson JSON, and for the camera file's absolute
     * path.
     */
    private static final String STATE_HOME_ADDRESS = "homeAddress";

    private static final String STATE_WORK_ADDRESS = "workAddress";

    private static final String STATE_PICTURE_FILE = "pictureFile";

    public Toolbar toolbar;

    public ShapeableImageView avatarView;

    public TextView titleView;

    public TextView toolbarTitleView;

    public TextView memberTypeView;

    public TextView vipButton;

    public TextView addressTitleView;

    public TextView homeAddressView;

    public TextView workAddressView;

    public TextView accountTitleView;

    public TextView emailView;

    public TextView syncView;

    public View vipBadgeView;

    public View homeRowView;

    public View workRowView;

    public View logoutRowView;

    public AppBarLayout appBar;

    public NestedScrollView scrollView;

    public AppBarStateListener appBarCallback;

    public Space spacer;

    public View autoSyncRowView;

    public SwitchCompat autoSyncSwitch;

    public AddressModel homeAddress;

    public AddressModel workAddress;

    /**
     * Expanded name size in pixels, set by applyProfileName; the collapse animation interpolates
     * from it toward the toolbar title's size.
     */
    public float titleTextSize;

    /**
     * Target file of the last camera capture. It is saved in the instance state so the
     * REQUEST_CAMERA result can still find it after the activity is recreated.
     */
    public File pictureFile;

    /**
     * Screen position (x, y) of the avatar with its current translation removed, captured by
     * updateLayoutAnimation and used by applyAnimationFrame as the expanded start point.
     */
    public final float[] avatarOrigin = new float[2];

    public ThemeHelper.ThemeStyle theme;

    /**
     * Screen position the avatar moves toward when fully collapsed.
     */
    public final float[] spacerOrigin = new float[2];

    /**
     * Screen position the name moves toward when fully collapsed.
     */
    public final float[] toolbarTitleOrigin = new float[2];

    /**
     * Expanded screen position of the name, with its translation and centring correction removed.
     */
    public final float[] titleOrigin = new float[2];

    public View avatarDotView;

    public View bottomSheetView;

    /**
     * Controls the backup-failure sheet; setupBottomSheet gives it peek height 0, so it is either
     * expanded or hidden.
     */
    public BottomSheetBehavior<View> bottomSheetBehavior;

    private void showFileError(FileNotFoundException e) {
        Toast.makeText(ProfileActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs on the thread started by handleCropResult: opens the cropped image, decodes it, encodes
     * it as Base64 JPEG and uploads it. If the content resolver cannot open the uri, the exception
     * message is toasted on the UI thread.
     */
    private void decodeAndUpload(Uri uri, ProgressDialog dialog) {
        try {
            InputStream inputStream = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            ImageUploader.uploadImage(ProfileActivity.this, encodeBitmap(bitmap),
                    new AvatarUploadCallback(this, dialog));
        } catch (FileNotFoundException e) {
            runOnUiThread(() -> showFileError(e));
        }
    }

    /**
     * Runs one second after logout. It dismisses the dialog, clears the session and, unless the
     * screen is already closing, returns RESULT_OK and finishes so the caller learns of the
     * logout.
     */
    private void finishLogout(ProgressDialog dialog) {
        AppUtils.dismissSafely(dialog);

        Toast.makeText(ProfileActivity.this, R.string.logout_success, Toast.LENGTH_SHORT).show();

        SessionManager.clearSession(this);

        if (isFinishing()) return;

        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Posted by updateLayoutAnimation so the current collapse frame is redrawn from the freshly
     * captured origins.
     */
    private void applyTransitionStart(float offset) {
        applyAnimationFrame(offset);
    }

    /**
     * Cancel and close both hide the sheet and clear "pref_backup_fail". The sheet is then not
     * shown on the next open, and logout skips its extra backup attempt. The two differ only in
     * the logged label.
     */
    private void onBackupCancel(View v) {
        Analytics2.logEvent(this, "backup", "click", "cancel");
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        PrefUtil.putBoolean(this, "pref_backup_fail", false);
    }

    private void onBackupClose(View v) {
        Analytics2.logEvent(this, "backup", "click", "close");
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        PrefUtil.putBoolean(this, "pref_backup_fail", false);
    }

    private void openSubscribe(View view) {
        startActivity(new Intent(this, SubscribeActivity.class));
    }

    /**
     * The index follows the item order of R.array.pic_source. 0 starts the camera and keeps the
     * returned file (null on failure) for the REQUEST_CAMERA result. 1 starts the gallery; any
     * other index does nothing.
     */
    private void onAvatarSourceChosen(DialogInterface dialog, int which) {
        switch (which) {
            case 0: // camera
                pictureFile = openCamera();
                break;

            case 1: // gallery
                openGallery();
                break;
        }
    }

    /**
     * Sets the name, then asks TextSizeCalculator for a size. It passes a 12sp lower bound, the
     * text_profile_name dimension in pixels as the upper bound, and the screen width less 110dp
     * and the screen height as the box. The result is applied in pixels and kept in titleTextSize,
     * which the collapse animation scales from.
     */
    public final void applyProfileName(ProfileModel profileModel) {
        titleView.setText(profileModel.name);

        titleTextSize = TextSizeCalculator.calculate(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(R.dimen.text_profile_name),
                        getResources().getDisplayMetrics()),
                profileModel.name,
                titleView.getPaint(),
                AppUtils.getScreenWidth(this) - AppUtils.dpToPixelSize(110f, this),
                AppUtils.getScreenHeight(this),
                1f, 0, 1);

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
    }

    /**
     * Hideable with peek height 0 means a collapsed sheet shows nothing. The sheet appears only
     * when auto sync is on (default true) and the last backup was marked failed; otherwise it
     * starts hidden.
     */
    public final void setupBottomSheet() {
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView);
        bottomSheetBehavior.setPeekHeight(0);
        bottomSheetBehavior.setHideable(true);

        if (PrefUtil.getBoolean(this, "pref_auto_sync", true) &&
                PrefUtil.getBoolean(this, "pref_backup_fail", false)) {
            setupBackupFailSheet();
        } else {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    /**
     * Creates an empty JPEG file in the app's external Pictures directory with a timestamp prefix.
     * createTempFile adds random characters after the prefix, so two captures within the same
     * second still get distinct files.
     */
    public final File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.TAIWAN).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
    }

    /**
     * Compresses at quality 100, then Base64-encodes with DEFAULT flags. Those flags wrap the
     * output with line breaks, so the uploaded string is multi-line.
     */
    public final String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        return Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Requests the saved addresses. On success it sets homeAddress and workAddress from entries
     * whose type is "home" or "work" and redraws the rows; on failure both rows show the
     * cannot-fetch text.
     */
    public final void fetchAddresses() {
        TrainApi.loadAddresses(this, new AddressCallback() {
            @Override
            public void onFailure() {
                super.onFailure();

                runOnUiThread(this::showAddressFailure);
            }

            @Override
            public void onSuccess(List<AddressModel> list) {
                super.onSuccess(list);

                // Later entries of the same type overwrite earlier ones. Other types are ignored,
                // and a slot with no entry keeps its previous value.
                for (AddressModel addressModel : list) {
                    if (addressModel.type.equals("home")) {
                        homeAddress = addressModel;
                    } else if (addressModel.type.equals("work")) {
                        workAddress = addressModel;
                    }

                }

                runOnUiThread(this::refreshAddresses);
            }

            private void refreshAddresses() {
                if (isFinishing()) return;
                refreshAddressText();
            }

            // The toast is shown even while closing; only the row texts are guarded by
            // isFinishing.
            private void showAddressFailure() {
                Toast.makeText(ProfileActivity.this, R.string.fetch_address_fail, Toast.LENGTH_SHORT).show();

                if (isFinishing()) return;
                homeAddressView.setText(R.string.cant_fetch);
                workAddressView.setText(R.string.cant_fetch);
            }
        });
    }

    /**
     * Must run after setContentView and before any method that reads these fields. The layout
     * comes from the theme, so each theme's profile layout has to contain every id here, or the
     * matching field is null.
     */
    public final void bindViews() {
        appBar = findViewById(R.id.app_bar);
        avatarView = findViewById(R.id.imageView_avatar);
        toolbarTitleView = findViewById(R.id.toolbar_title);
        titleView = findViewById(R.id.textView_title);
        memberTypeView = findViewById(R.id.textView_member_type);
        spacer = findViewById(R.id.space);
        toolbar = findViewById(R.id.toolbar);
        vipButton = findViewById(R.id.button_vip);
        avatarDotView = findViewById(R.id.view_avatar_dot);
        vipBadgeView = findViewById(R.id.imageView_vip);
        scrollView = findViewById(R.id.scrollView);
        addressTitleView = findViewById(R.id.textView_address_title);
        accountTitleView = findViewById(R.id.textView_account_title);
        homeRowView = findViewById(R.id.view_home);
        homeAddressView = findViewById(R.id.textView_home);
        workRowView = findViewById(R.id.view_work);
        workAddressView = findViewById(R.id.textView_work);
        emailView = findViewById(R.id.textView_email);
        syncView = findViewById(R.id.textView_sync);
        logoutRowView = findViewById(R.id.view_logout);
        autoSyncRowView = findViewById(R.id.view_auto_sync);
        autoSyncSwitch = findViewById(R.id.switch_auto_sync);
        bottomSheetView = findViewById(R.id.bottom_sheet_backup_fail);
    }

    /**
     * Grants read and write on the FileProvider uri to every app that can handle the capture
     * intent, so the camera app can write the photo into this app's file.
     */
    public final void grantUriToApps(Intent intent, Uri uri) {
        List<ResolveInfo> resInfoList = getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    /**
     * uCrop stores any failure in the result intent; if it holds none, a generic file error is
     * shown instead.
     */
    public final void handleCropError(Intent data) {
        if (isFinishing()) return;

        Throwable throwable = UCrop.getError(data);
        if (throwable != null)
            Toast.makeText(ProfileActivity.this, throwable.getMessage(), Toast.LENGTH_LONG).show();
        else
            Toast.makeText(ProfileActivity.this, R.string.file_fail, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the uploading dialog and starts decoding and uploading on a new thread. The dialog is
     * handed to the upload callbacks, which dismiss it when the upload or save step ends.
     */
    public final void handleCropResult(Intent data) {
        if (isFinishing()) return;

        final Uri resultUri = UCrop.getOutput(data);
        if (resultUri != null) {
            final ProgressDialog progressDialog = ProgressDialogs.showLoading(this, null, R.string.uploading_head_photo, 0);
            new Thread(() -> decodeAndUpload(resultUri, progressDialog)).start();
        } else {
            Toast.makeText(ProfileActivity.this, R.string.something_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * When already finishing, only the session is cleared. Otherwise the app-bar listener is
     * detached first, so applyAnimationFrame stops running while the screen winds down. A null
     * appBarCallback also makes onWindowFocusChanged skip recapturing origins.
     */
    public final void logout(final ProgressDialog dialog) {
        if (isFinishing()) {
            SessionManager.clearSession(this);
            return;
        }

        appBar.removeOnOffsetChangedListener(appBarCallback);
        appBarCallback = null;

        // new Handler() binds to the calling thread's looper, the UI thread here, since logout is
        // only reached from click handlers or runOnUiThread; finishLogout runs 1000 ms later.
        new Handler().postDelayed(() -> finishLogout(dialog), 1000);
    }

    /**
     * Asks for storage read permission through PermissionHelper. Once the permission is granted,
     * it opens a chooser of openable images under request code 202, which onActivityResult treats
     * as the gallery result. A toast is shown when no app can handle the intent.
     */
    public final void openGallery() {
        PermissionHelper.requestPermission(this, null, Manifest.permission.READ_EXTERNAL_STORAGE, REQUEST_PERMISSION_GALLERY,
                new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);

                        if (intent.resolveActivity(getPackageManager()) != null)
                            startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_avatar)), 202);
                        else
                            Toast.makeText(ProfileActivity.this, getString(R.string.error_no_gallery_app), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Returns the file the camera will write to, or null when no camera app resolves the intent.
     * If file creation throws, null is returned with a file error toast. The authority string must
     * match the one onActivityResult uses to rebuild the uri.
     */
    public final File openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = null;
        // Ensure that there's a camera activity to handle the intent
        if (intent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            try {
                file = createImageFile();

                if (file != null) {
                    // Continue only if the File was successfully created
                    Uri uri = FileProvider.getUriForFile(ProfileActivity.this,
                            "eldevik.busplus.fileprovider", file);
                    grantUriToApps(intent, uri);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(intent, REQUEST_CAMERA);
                }
            } catch (IOException ex) {
                // Error occurred while creating the File
                Toast.makeText(ProfileActivity.this, getString(R.string.file_fail), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(ProfileActivity.this, getString(R.string.error_no_camera_app), Toast.LENGTH_SHORT).show();
        }

        return file;
    }

    public final void updateLayoutAnimation(boolean layout) {
        float offset = appBarCallback.getOffset();
        // The avatar shrinks linearly from 80dp expanded to 32dp at offset 1; for example, offset
        // 0.5 gives 80 - 24 = 56dp.
        float avatarSize = 80f - 48f * offset;
        float translatedAvatarSize = 80f;
        float avatarSizeDp = AppUtils.dpToPx(avatarSize, this);
        float translatedAvatarSizeDp = AppUtils.dpToPx(translatedAvatarSize, this);

        int[] location = new int[2];
        avatarView.getLocationOnScreen(location);

        // Removing the current translation and half the size difference from 80dp refers the
        // origin to a full-size avatar. At offset 0.5 that subtracts (80 - 56) / 2 = 12dp in
        // pixels, so capturing mid-collapse still gives the expanded position.
        avatarOrigin[0] = location[0] - avatarView.getTranslationX() - (translatedAvatarSizeDp - avatarSizeDp) / 2f;
        avatarOrigin[1] = location[1] - avatarView.getTranslationY();

        int[] spacerLocation = new int[2];
        spacer.getLocationOnScreen(spacerLocation);

        spacerOrigin[0] = spacerLocation[0];
        spacerOrigin[1] = spacerLocation[1];

        int[] toolbarLocation = new int[2];
        toolbarTitleView.getLocationOnScreen(toolbarLocation);

        toolbarTitleOrigin[0] = toolbarLocation[0];
        toolbarTitleOrigin[1] = toolbarLocation[1];

        // translatedTitleSize holds the name's width at the view's current text size, and
        // titleSize its width at the expanded titleTextSize.
        Paint paint = new Paint(titleView.getPaint());
        float translatedTitleSize = AppUtils.measureTextWidth(paint, titleView.getText().toString());

        paint.setTextSize(titleTextSize);

        float titleSize = AppUtils.measureTextWidth(paint, titleView.getText().toString());

        int[] titleLocation = new int[2];
        titleView.getLocationOnScreen(titleLocation);

        // Half the width difference is used as a centring correction only when the toolbar title,
        // minus 18dp, is wider than the current text; otherwise the correction is 0.
        float titleOffset = (toolbarTitleView.getWidth() - AppUtils.dpToPixelSize(18f, this) > translatedTitleSize) ?
                (titleSize - translatedTitleSize) / 2f : 0;

        titleOrigin[0] = titleLocation[0] - titleView.getTranslationX() - titleOffset;
        titleOrigin[1] = titleLocation[1] - titleView.getTranslationY();

        // True when the name or profile has just been rendered: a frame is posted after the
        // capture so the views match the new origins at the current offset. Focus changes pass
        // false and wait for the next offset event.
        if (layout) {
            new Handler().post(() -> applyTransitionStart(offset));
        }
    }

    /**
     * Gson writes a null address as the string "null", which fromJson reads back as null. A
     * missing key gives a null string, which also yields null, so an unset slot stays unset.
     */
    public final void restoreAddresses(Bundle savedInstanceState) {
        if (savedInstanceState == null) return;

        Gson gson = new Gson();
        homeAddress = gson.fromJson(savedInstanceState.getString(STATE_HOME_ADDRESS), AddressModel.class);
        workAddress = gson.fromJson(savedInstanceState.getString(STATE_WORK_ADDRESS), AddressModel.class);
    }

    /**
     * An unset address shows the click-to-input prompt instead of an empty row.
     */
    public final void refreshAddressText() {
        if (homeAddress != null) {
            homeAddressView.setText(homeAddress.address);
        } else {
            homeAddressView.setText(R.string.click_to_input);
        }

        if (workAddress != null) {
            workAddressView.setText(workAddress.address);
        } else {
            workAddressView.setText(R.string.click_to_input);
        }
    }

    /**
     * The row listeners are always set. The server is asked for addresses only on a fresh start;
     * after recreation the restored addresses are shown without a network call.
     */
    public final void initAddresses(boolean fetchAddresses) {
        homeRowView.setOnClickListener(this);
        workRowView.setOnClickListener(this);

        if (fetchAddresses) {
            homeAddressView.setText(R.string.loading);
            workAddressView.setText(R.string.loading);

            fetchAddresses();
        } else {
            refreshAddressText();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Return from the permission settings dialog: if storage read access is now held, the
            // gallery opens; otherwise a permission failure toast is shown.
            case REQUEST_PERMISSION_CAMERA:
                if (PermissionHelper.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE))
                    openGallery();
                else
                    Toast.makeText(ProfileActivity.this, R.string.permission_request_fail, Toast.LENGTH_SHORT).show();
                break;

            case REQUEST_CROP:
                // A cancelled crop matches neither result code and is ignored.
                if (resultCode == UCrop.RESULT_ERROR) {
                    handleCropError(data);
                } else if (resultCode == Activity.RESULT_OK) {
                    handleCropResult(data);
                }
                break;

            case REQUEST_CAMERA: {
                // pictureFile is null when the camera could not start. The uri is rebuilt from the
                // saved file with the same authority openCamera used, then cropped.
                if (resultCode == Activity.RESULT_OK && pictureFile != null) {
                    Uri selectedImage = FileProvider.getUriForFile(this, "eldevik.busplus.fileprovider", pictureFile);
                    if (selectedImage == null) {
                        Toast.makeText(ProfileActivity.this, R.string.file_fail, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    startCrop(selectedImage);
                }
                break;
            }

            // Gallery chooser result; 202 is the request code openGallery starts the chooser with.
            case 202:
                if (resultCode == Activity.RESULT_OK) {
                    Uri gallery = data.getData();
                    if (gallery != null) {
                        startCrop(gallery);
                    } else {
                        Toast.makeText(ProfileActivity.this, R.string.file_fail, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                break;

            case REQUEST_ADDRESS_HOME:
                // The address screen returns the saved address as JSON under "addressModel". The
                // field and the row text change only when it parses to a non-null model.
                if (resultCode == Activity.RESULT_OK && data != null &&
                        data.hasExtra("addressModel")) {
                    Gson gson = new Gson();
                    AddressModel addressModel = gson.fromJson(data.getStringExtra("addressModel"), AddressModel.class);
                    if (addressModel != null) {
                        homeAddress = addressModel;
                        homeAddressView.setText(addressModel.address);
                    }
                }
                break;

            case REQUEST_ADDRESS_WORK:
                if (resultCode == Activity.RESULT_OK && data != null &&
                        data.hasExtra("addressModel")) {
                    Gson gson = new Gson();
                    AddressModel addressModel = gson.fromJson(data.getStringExtra("addressModel"), AddressModel.class);
                    if (addressModel != null) {
                        workAddress = addressModel;
                        workAddressView.setText(addressModel.address);
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // With auto sync on (default true), logout asks for confirmation first. If the last backup
        // was marked failed, it tries one more backup, and logout proceeds whether that backup
        // succeeds or fails. With auto sync off, it logs out at once with no dialog.
        if (v == logoutRowView) { // logout button
            if (PrefUtil.getBoolean(this, "pref_auto_sync", true)) {
                new AlertDialog.Builder(this, theme.getAlertDialogStyle())
                        .setMessage(R.string.logout_title)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                final ProgressDialog progressDialog = ProgressDialogs.showLoading(ProfileActivity.this, null, R.string.logging_out, 0);

                                if (PrefUtil.getBoolean(ProfileActivity.this, "pref_backup_fail", false)) {
                                    CollectionSyncHelper.autoSyncBackup(ProfileActivity.this, new BackupCallback() {
                                        @Override
                                        public void onFail() {
                                            super.onFail();

                                            // If the screen closed while the backup ran, only the
                                            // dialog is dismissed and logout is not called, so the
                                            // session is not cleared on this path.
                                            if (isFinishing()) {
                                                runOnUiThread(() -> AppUtils.dismissSafely(progressDialog));
                                                return;
                                            } else {
                                                Analytics2.logEvent(ProfileActivity.this, "backup", "logout", "fail");
                                            }

                                            runOnUiThread(() -> logoutAfterFail(progressDialog));
                                        }

                                        @Override
                                        public void onSuccess(CollectionStatusModel model) {
                                            super.onSuccess(model);

                                            if (isFinishing()) {
                                                runOnUiThread(() -> AppUtils.dismissSafely(progressDialog));
                                                return;
                                            } else {
                                                Analytics2.logEvent(ProfileActivity.this, "backup", "logout", "success");
                                            }

                                            runOnUiThread(() -> logoutAfterSuccess(progressDialog));
                                        }

                                        private void logoutAfterFail(ProgressDialog dialog) {
                                            logout(dialog);
                                        }

                                        private void logoutAfterSuccess(ProgressDialog dialog) {
                                            logout(dialog);
                                        }
                                    });
                                } else {
                                    logout(progressDialog);
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            } else {
                logout(ProgressDialogs.showLoading(ProfileActivity.this, null, R.string.logging_out, 0));
            }
        } else if (v == avatarView) {
            showAvatarDialog();
        } else if (v == autoSyncRowView) {
            // The switch is flipped before refreshSyncText, because that method reads the switch's
            // checked state to choose its text.
            autoSyncSwitch.setChecked(!autoSyncSwitch.isChecked());

            PrefUtil.putBoolean(this, "pref_auto_sync", autoSyncSwitch.isChecked());
            refreshSyncText();

            // Turning sync on starts a backup immediately and refreshes the sync text when it
            // ends; turning it off starts nothing.
            if (autoSyncSwitch.isChecked()) {
                CollectionSyncHelper.autoSyncBackup(this, new BackupCallback() {
                    @Override
                    public void onFail() {
                        super.onFail();

                        Analytics2.logEvent(ProfileActivity.this, "backup", "auto", "fail");

                        runOnUiThread(this::refreshSyncOnFail);
                    }

                    @Override
                    public void onSuccess(CollectionStatusModel model) {
                        super.onSuccess(model);

                        Analytics2.logEvent(ProfileActivity.this, "backup", "auto", "success");

                        runOnUiThread(this::refreshSyncOnSuccess);
                    }

                    private void refreshSyncOnSuccess() {
                        if (isFinishing()) return;
                        refreshSyncText();
                    }

                    private void refreshSyncOnFail() {
                        if (isFinishing()) return;
                        refreshSyncText();
                    }
                });
            }
        } else if (v == homeRowView) {
            Intent intent = new Intent(this, AddressActivity.class);
            if (homeAddress != null) {
                // The existing id is passed only when an address is already set; the type extra
                // names the slot, and the result returns under that slot's request code.
                intent.putExtra("id", ((AddressModel) homeAddress).id);
            }
            intent.putExtra("type", "home");
            startActivityForResult(intent, REQUEST_ADDRESS_HOME);
        } else if (v == workRowView) {
            Intent intent = new Intent(this, AddressActivity.class);
            if (workAddress != null) {
                intent.putExtra("id", ((AddressModel) workAddress).id);
            }
            intent.putExtra("type", "work");
            startActivityForResult(intent, REQUEST_ADDRESS_WORK);
        } else if (v == titleView) {
            showEditNameDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        theme = ThemeHelper.getThemeStyle(this);
        setContentView(theme.getProfileLayout());

        restoreAddresses(savedInstanceState);
        if (savedInstanceState != null) {
            String picturePath = savedInstanceState.getString(STATE_PICTURE_FILE);
            if (picturePath != null) pictureFile = new File(picturePath);
        }
        bindViews();
        setupViews();
        setupBottomSheet();
        // A null bundle means a fresh start, which fetches the addresses from the server.
        initAddresses(savedInstanceState == null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button; other items are not handled here.
        if (item.getItemId() == android.R.id.home) {
            //noinspection deprecation
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // Storage permission result for openGallery; PermissionHelper dispatches it to one of
            // the callbacks below. The rationale branch opens the settings dialog, whose return
            // comes back under REQUEST_PERMISSION_CAMERA, and the granted branch calls openGallery
            // again.
            case REQUEST_PERMISSION_GALLERY: {
                PermissionHelper.handleResult(permissions, grantResults, this, new PermissionCallback() {
                    @Override
                    public void onShowRationale() {
                        super.onShowRationale();

                        PermissionHelper.showPermissionSettingsDialog(ProfileActivity.this, null,
                                Manifest.permission.READ_EXTERNAL_STORAGE, REQUEST_PERMISSION_CAMERA,
                                this::showPermissionError);
                    }

                    @Override
                    public void onDenied() {
                        super.onDenied();

                        Toast.makeText(ProfileActivity.this, R.string.permission_request_fail, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onGranted() {
                        openGallery();
                    }

                    private void showPermissionError(DialogInterface dialog, int which) {
                        Toast.makeText(ProfileActivity.this, R.string.permission_request_fail, Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics2.logScreen(this, "Profile Screen");
        refreshMembership();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Gson gson = new Gson();
        outState.putString(STATE_HOME_ADDRESS, gson.toJson(homeAddress));
        outState.putString(STATE_WORK_ADDRESS, gson.toJson(workAddress));
        if (pictureFile != null) outState.putString(STATE_PICTURE_FILE, pictureFile.getAbsolutePath());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus && appBarCallback != null) {
            if (!isFinishing()) {
                updateLayoutAnimation(false);
            }
        }
    }

    /**
     * Themes the cancel and retry buttons with the first gradient colour, using a ripple of that
     * colour at alpha 0x32. It then wires retry, cancel and close, blocks swipe dismissal and
     * opens the sheet expanded.
     */
    public final void setupBackupFailSheet() {
        final View closeButton = bottomSheetView.findViewById(R.id.button_close);
        final MaterialButton cancelButton = bottomSheetView.findViewById(R.id.button_cancel);
        cancelButton.setRippleColor(ColorStateList.valueOf(AppUtils.withAlpha(theme.getGradientColor0(), 0x32)));
        cancelButton.setTextColor(theme.getGradientColor0());
        final MaterialButton retryButton = bottomSheetView.findViewById(R.id.button_retry);
        retryButton.setRippleColor(ColorStateList.valueOf(AppUtils.withAlpha(theme.getGradientColor0(), 0x32)));
        retryButton.setTextColor(theme.getGradientColor0());

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics2.logEvent(ProfileActivity.this, "backup", "click", "retry");

                // Hides the sheet before retrying. On success "pref_backup_fail" is cleared and
                // the sheet stays hidden; on failure the flag is not changed here. The sync text
                // is refreshed either way while the screen is open.
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                CollectionSyncHelper.autoSyncBackup(ProfileActivity.this, new BackupCallback() {
                    @Override
                    public void onFail() {
                        super.onFail();

                        Analytics2.logEvent(ProfileActivity.this, "backup", "retry", "fail");

                        runOnUiThread(this::showRetryFail);
                    }

                    @Override
                    public void onSuccess(CollectionStatusModel model) {
                        super.onSuccess(model);

                        Analytics2.logEvent(ProfileActivity.this, "backup", "retry", "success");

                        PrefUtil.putBoolean(ProfileActivity.this, "pref_backup_fail", false);

                        runOnUiThread(this::showRetrySuccess);
                    }

                    private void showRetrySuccess() {
                        Toast.makeText(ProfileActivity.this, R.string.backup_success, Toast.LENGTH_SHORT).show();

                        if (isFinishing()) return;

                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                        refreshSyncText();
                    }

                    private void showRetryFail() {
                        Toast.makeText(ProfileActivity.this, R.string.backup_fail, Toast.LENGTH_SHORT).show();

                        if (isFinishing()) return;

                        refreshSyncText();
                    }
                });
            }
        });
        cancelButton.setOnClickListener(this::onBackupCancel);
        closeButton.setOnClickListener(this::onBackupClose);

        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // A drag is answered by expanding again, so the sheet is dismissed through its
                // buttons or a retry rather than by swiping.
                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Uses the cached profile when present. Otherwise it fetches the profile, caches it under
     * "pref_profile" and renders it. A failed fetch calls loadProfile again on the UI thread, so
     * it keeps retrying while the screen is open; an empty response leaves the profile unrendered.
     */
    public final void loadProfile() {
        // Index 2 is the right-hand compound drawable of the name; alpha 127 out of 255 is about
        // half opacity, the same value applyAnimationFrame uses when expanded.
        Drawable drawable = titleView.getCompoundDrawables()[2];
        if (drawable != null)
            drawable.setAlpha(127);

        avatarView.setStrokeColor(ColorStateList.valueOf(theme.getGradientColor1()));
        vipBadgeView.setVisibility(!NativeAdHelper.isFreeUser(this) ? View.VISIBLE : View.GONE);
        ProfileModel profileModel = AppUtils.getProfile(this);

        if (profileModel == null) {
            TrainApi.fetchProfile(this, new ProfileCallback() {
                @Override
                public void onEmpty() {
                    super.onEmpty();

                }

                @Override
                public void onFailure() {
                    super.onFailure();
                    runOnUiThread(this::retryLoadProfile);
                }

                @Override
                public void onSuccess(ProfileModel profileModel) {
                    super.onSuccess(profileModel);

                    // The finishing check comes before caching, so a closed screen neither stores
                    // nor renders the fetched profile.
                    if (isFinishing()) return;

                    PrefUtil.putObject(ProfileActivity.this, "pref_profile", profileModel);
                    runOnUiThread(() -> renderProfileOnUi(profileModel));
                }

                private void renderProfileOnUi(ProfileModel profileModel) {
                    renderProfile(profileModel);
                }

                private void retryLoadProfile() {
                    if (isFinishing()) return;
                    loadProfile();
                }
            });
        } else {
            renderProfile(profileModel);
        }
    }

    /**
     * Renders the avatar, membership styling, email and name, then recaptures the animation
     * origins. It is skipped if the screen is closing.
     */
    public final void renderProfile(ProfileModel profileModel) {
        if (isFinishing()) return;

        Calendar createdAt = DateUtils.parseCalendar(profileModel.createdAt);
        if (createdAt != null)
            createdAt.add(Calendar.DAY_OF_MONTH, 3);

        // The dot and the unhappy placeholder appear only when there is no avatar and more than
        // three days have passed since creation. For example, an account created at noon on day 1
        // shows the dot from noon on day 4. An unparseable creation date never shows it.
        boolean showAvatarDot = TextUtils.isEmpty(profileModel.avatar) && createdAt != null &&
                Calendar.getInstance().after(createdAt);

        avatarDotView.setVisibility(showAvatarDot ? View.VISIBLE : View.GONE);
        @DrawableRes int iconRes = showAvatarDot ? R.drawable.ic_profile_photo_unhappy : R.drawable.ic_profile_photo;

        // The request uses the application context, so it is not tied to this activity's
        // lifecycle. A null, empty or failing avatar shows iconRes as both placeholder and error
        // image.
        RequestBuilder<Drawable> builder = Glide.with(getApplicationContext())
                .load(profileModel.avatar)
                .placeholder(iconRes)
                .error(iconRes)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        builder.into(avatarView);

        if (!NativeAdHelper.isFreeUser(this)) {
            // Pressed and focused share one stroke colour, and every other state uses the last
            // entry. The empty state set must stay last, because ColorStateList picks the first
            // entry whose states match.
            avatarView.setStrokeColor(new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_pressed},
                            new int[]{android.R.attr.state_focused},
                            new int[]{}},
                    new int[]{0xfff9a825,
                            0xfff9a825,
                            0xffffee7a}));
        } else {
            avatarView.setStrokeColor(new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_pressed},
                            new int[]{android.R.attr.state_focused},
                            new int[]{}},
                    new int[]{0xffffffff,
                            0xffffffff,
                            0x80ffffff}));
        }

        memberTypeView.setTextColor(ContextCompat.getColor(this,
                !NativeAdHelper.isFreeUser(this) ? R.color.busPlus_yellow : R.color.white_text_secondary));
        memberTypeView.setText(!NativeAdHelper.isFreeUser(this) ? R.string.vip_member : R.string.member_normal);

        emailView.setText(profileModel.email);

        // The name's size may change here, so origins are recaptured afterwards and a frame is
        // posted to apply them.
        applyProfileName(profileModel);
        updateLayoutAnimation(true);
    }

    /**
     * Shows the failure text when the last backup is marked failed, when no status is stored, or
     * when the stored date is empty, the literal "null" or unparseable, or the amount is 0. With
     * auto sync on and a backup within 3600000 ms (one hour), it shows a relative time, or "just
     * now" when the stored time is not in the past. Otherwise it shows the long-ago text, prefixed
     * by the last-time label when auto sync is off.
     */
    public final void refreshSyncText() {
        CollectionStatusModel statusModel = PrefUtil.getObject(this,
                "pref_backup_status", CollectionStatusModel.class);

        if (PrefUtil.getBoolean(this, "pref_backup_fail", false)) {
            syncView.setText(R.string.sync_fail);
        } else if (statusModel != null) {
            Calendar lastSynced = DateUtils.parseCalendar(statusModel.lastBackupDate);
            if (TextUtils.isEmpty(statusModel.lastBackupDate) ||
                    statusModel.lastBackupDate.equals("null") || lastSynced == null || statusModel.amount == 0) {
                syncView.setText(R.string.sync_fail);
            } else if (autoSyncSwitch.isChecked() &&
                    (System.currentTimeMillis() - lastSynced.getTimeInMillis()) <= 3600000L) {
                syncView.setText(getString(R.string.sync_time,
                        lastSynced.getTimeInMillis() >= System.currentTimeMillis() ?
                                getString(R.string.just_now) : DateUtils.formatRelative(this, lastSynced.getTimeInMillis(), 60000L, true)));
            } else {
                syncView.setText(String.format(Locale.getDefault(), "%s%s",
                        autoSyncSwitch.isChecked() ? "" : getString(R.string.sync_last_time),
                        getString(R.string.sync_long_times_ago, lastSynced)));
            }
        } else {
            syncView.setText(R.string.sync_fail);
        }
    }

    /**
     * Repeats the membership styling from setupViews and renderProfile, so subscription changes
     * made elsewhere show up on resume without reloading the profile.
     */
    public final void refreshMembership() {
        vipButton.setText(!NativeAdHelper.isFreeUser(this) ? R.string.view_subscribe_pro : R.string.subscribe_title);
        vipButton.setTextColor(ContextCompat.getColor(this,
                !NativeAdHelper.isFreeUser(this) ? R.color.busPlus_yellow : R.color.white_text));

        vipBadgeView.setVisibility(!NativeAdHelper.isFreeUser(this) ? View.VISIBLE : View.GONE);

        if (!NativeAdHelper.isFreeUser(this)) {
            avatarView.setStrokeColor(new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_pressed},
                            new int[]{android.R.attr.state_focused},
                            new int[]{}},
                    new int[]{0xfff9a825,
                            0xfff9a825,
                            0xffffee7a}));
        } else {
            avatarView.setStrokeColor(new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_pressed},
                            new int[]{android.R.attr.state_focused},
                            new int[]{}},
                    new int[]{0xffffffff,
                            0xffffffff,
                            0x80ffffff}));
        }

        memberTypeView.setText(!NativeAdHelper.isFreeUser(this) ? R.string.vip_member : R.string.member_normal);
        memberTypeView.setTextColor(ContextCompat.getColor(this,
                !NativeAdHelper.isFreeUser(this) ? R.color.busPlus_yellow : R.color.white_text_secondary));
    }

    public final void setupViews() {
        appBar.setBackground(theme.createGradientDrawable());

        addressTitleView.setTextColor(theme.getGradientColor0());
        accountTitleView.setTextColor(theme.getGradientColor0());

        vipButton.setBackground(AppUtils.createGradientRipple(AppUtils.dpToPx(50, this),
                new int[]{theme.getGradientColor3(), theme.getGradientColor4()},
                ContextCompat.getColor(this, R.color.ripple_light)));
        vipButton.setText(!NativeAdHelper.isFreeUser(this) ? R.string.view_subscribe_pro : R.string.subscribe_title);
        vipButton.setTextColor(ContextCompat.getColor(this,
                !NativeAdHelper.isFreeUser(this) ? R.color.busPlus_yellow : R.color.white_text));
        vipButton.setOnClickListener(this::openSubscribe);

        // Shared extra height of 17sp plus 24dp, half of which is added to both the app bar and
        // the toolbar.
        float offset = AppUtils.spToPx(17f, this) + AppUtils.dpToPixelSize(24, ProfileActivity.this);

        ViewGroup.LayoutParams appBarLayout = appBar.getLayoutParams();
        // At density 1, font scale 1 and a 24px status bar, this gives 24 + 162 + 18 + 14 + (17 +
        // 24) / 2 = 238.5, truncated to 238px.
        appBarLayout.height = (int) (AppUtils.getStatusBarHeight(this) +
                AppUtils.dpToPx(162f, this) +
                AppUtils.spToPx(18f, this) +
                AppUtils.spToPx(14f, this) + (offset / 2));
        appBar.requestLayout();

        // In the same setting with a 56px action bar, this gives 56 + 8 + 20.5 = 84.5, truncated
        // to 84px.
        toolbar.getLayoutParams().height = (int) (AppUtils.getActionBarHeight(this)
                + AppUtils.dpToPx(8f, this)
                + (offset / 2));
        toolbar.requestLayout();

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The listener is kept in appBarCallback so logout can detach it and onWindowFocusChanged
        // can tell it is gone.
        appBar.addOnOffsetChangedListener(this.appBarCallback = new AppBarStateListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                // no-op
            }

            @Override
            public void onOffsetChanged(State state, float offset) {
                // The avatar and name are tappable when the bar is expanded, or idle and less than
                // a quarter collapsed. For example, idle at 0.2 is tappable, at 0.3 not.
                avatarView.setEnabled(state == State.EXPANDED || (state == State.IDLE && offset < 0.25f));
                titleView.setEnabled(state == State.EXPANDED || (state == State.IDLE && offset < 0.25f));

                applyAnimationFrame(offset);
            }
        });

        AppUtils.setEdgeGlowColor(scrollView, theme.getGradientColor0());

        ColorStateList listIconStateList = AppUtils.createTextColorList(this, theme.getGradientColor0(), theme.isWhiteTheme());
        ColorStateList listTextStateList = AppUtils.createColorStateList(theme.getGradientColor0(), theme.getDisabledText(), theme.getSurfaceAlt());

        autoSyncSwitch.setBackground(AppUtils.createRippleSelector(theme.getGradientColor0(), theme.getDisabledText()));

        autoSyncSwitch.setThumbTintList(listIconStateList);
        autoSyncSwitch.setTrackTintList(listTextStateList);
        // Default true matches every other read of "pref_auto_sync". The switch must be set before
        // refreshSyncText, which reads it.
        autoSyncSwitch.setChecked(PrefUtil.getBoolean(this, "pref_auto_sync", true));

        // loadProfile may render at once and sets titleTextSize for the animation, so it runs
        // after the app-bar listener exists.
        loadProfile();
        refreshSyncText();

        logoutRowView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        autoSyncRowView.setOnClickListener(this);
        titleView.setOnClickListener(this);
    }

    /**
     * Applies one collapse frame, from offset 0 (expanded) to 1 (collapsed). Sizes and positions
     * are linear blends from the stored origins toward spacerOrigin and toolbarTitleOrigin, so
     * updateLayoutAnimation must have captured those first or all targets are 0.
     */
    public final void applyAnimationFrame(float offset) {

        // For example, offset 0.75 gives 80 - 36 = 44dp, rounded to whole pixels for the layout
        // size.
        float avatarSize = 80f - 48f * offset;
        float translatedAvatarSize = 80f;
        float avatarSizeDp = AppUtils.dpToPixelSize(avatarSize, this);
        float translatedAvatarSizeDp = AppUtils.dpToPx(translatedAvatarSize, this);

        // Moves the avatar's origin by half the size lost, so the shrinking avatar stays centred
        // on its path to the spacer.
        float avatarCenterX = spacerOrigin[0] - avatarOrigin[0] - (translatedAvatarSizeDp - avatarSizeDp) / 2f;
        float avatarCenterY = spacerOrigin[1] - avatarOrigin[1];

        float avatarTranslationX = avatarCenterX * offset;
        float avatarTranslationY = avatarCenterY * offset;

        avatarView.getLayoutParams().width = Math.round(avatarSizeDp);
        avatarView.getLayoutParams().height = Math.round(avatarSizeDp);
        avatarView.requestLayout();

        avatarView.setTranslationX(avatarTranslationX);
        avatarView.setTranslationY(avatarTranslationY);

        avatarDotView.setTranslationX(avatarTranslationX);
        avatarDotView.setTranslationY(avatarTranslationY);

        // The dot and badge receive the same translation so they stay attached to the moving
        // avatar.
        vipBadgeView.setTranslationX(avatarTranslationX);
        vipBadgeView.setTranslationY(avatarTranslationY);

        // The text size interpolates from titleTextSize to the toolbar title's size; for example,
        // 30px and 20px at offset 0.5 give 25px.
        float translatedTitleSize = titleTextSize - (titleTextSize - toolbarTitleView.getTextSize()) * offset;

        Paint paint;

        paint = new Paint(titleView.getPaint());
        paint.setTextSize(translatedTitleSize);
        float titleSize = AppUtils.measureTextWidth(paint, titleView.getText().toString());

        paint.setTextSize(titleTextSize);
        float translatedTitleTextSize = AppUtils.measureTextWidth(paint, titleView.getText().toString());

        // The same centring correction as in updateLayoutAnimation, now using the width at the
        // interpolated size, so capture and frames agree at the captured offset.
        float titleCenterX = toolbarTitleOrigin[0] - titleOrigin[0] -
                ((toolbarTitleView.getWidth() - AppUtils.dpToPixelSize(18f, this) > titleSize)
                        ? (translatedTitleTextSize - titleSize) / 2f : 0);
        float titleCenterY = toolbarTitleOrigin[1] - titleOrigin[1];

        float titleTranslationX = titleCenterX * offset;
        float titleTranslationY = titleCenterY * offset;

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, translatedTitleSize);
        titleView.setTranslationX(titleTranslationX);
        titleView.setTranslationY(titleTranslationY);

        memberTypeView.setTranslationX(titleTranslationX);
        memberTypeView.setTranslationY(titleTranslationY);

        Drawable drawable = titleView.getCompoundDrawables()[2];

        // Fading: below 0.01 everything is fully visible, and from 0.5 everything is hidden. In
        // between, alpha is 1 - 2 × offset, so offset 0.25 gives 0.5 and a drawable alpha of (0.5
        // - 0.25) × 127 = 31. The member type uses 1.95, leaving 0.025 at just under 0.5.
        if (offset > 0.01f) {
            if (offset < 0.5f) {
                avatarDotView.setAlpha(1f - offset * 2f);
                vipBadgeView.setAlpha(1f - offset * 2f);
                memberTypeView.setAlpha(1f - offset * 1.95f);
                if (drawable != null)
                    drawable.setAlpha((int) ((0.5f - offset) * 127));
            } else {
                avatarDotView.setAlpha(0);
                vipBadgeView.setAlpha(0);
                memberTypeView.setAlpha(0);
                if (drawable != null)
                    drawable.setAlpha(0);
            }
        } else {
            avatarDotView.setAlpha(1f);
            memberTypeView.setAlpha(1f);
            if (drawable != null)
                drawable.setAlpha(127);
        }
    }

    /**
     * onAvatarSourceChosen relies on the index order of R.array.pic_source.
     */
    public final void showAvatarDialog() {
        new AlertDialog.Builder(this, theme.getAlertDialogStyle())
                .setTitle(R.string.select_avatar)
                .setItems(R.array.pic_source, this::onAvatarSourceChosen)
                .show();
    }

    /**
     * Needs the cached profile for its id. Confirming sends the new name, caches the returned
     * profile and resizes the title. It then posts updateLayoutAnimation so the origins are taken
     * after the new size has been laid out.
     */
    public final void showEditNameDialog() {
        final ProfileModel profileModel = AppUtils.getProfile(this);
        if (profileModel == null) {
            Toast.makeText(this, R.string.something_error, Toast.LENGTH_SHORT).show();
            return;
        }

        View container =
                View.inflate(new ContextThemeWrapper(this, theme.getAlertDialogStyle()), R.layout.dialog_edit, null);
        View inputArea = container.findViewById(R.id.editText_main);
        final EditText input = (EditText) inputArea;
        input.setHint(R.string.edit_name_hint);
        input.setText(profileModel.name);

        final AlertDialog alertDialog = new AlertDialog.Builder(this,
                theme.getAlertDialogStyle())
                .setTitle(R.string.edit_name_title)
                .setView(container)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TrainApi.updateName(ProfileActivity.this, profileModel.id,
                                input.getText().toString(), new ProfileCallback() {
                                    @Override
                                    public void onFailure() {
                                        super.onFailure();

                                        Analytics2.logAction(ProfileActivity.this, "edit name", "fail");

                                        runOnUiThread(this::showEditNameFail);
                                    }

                                    @Override
                                    public void onSuccess(ProfileModel profileModel) {
                                        super.onSuccess(profileModel);

                                        Analytics2.logAction(ProfileActivity.this, "edit name", "success");

                                        PrefUtil.putObject(ProfileActivity.this, "pref_profile", profileModel);

                                        runOnUiThread(() -> applyNewName(profileModel));
                                    }

                                    private void applyNewName(ProfileModel profileModel) {
                                        Toast.makeText(ProfileActivity.this, R.string.edit_name_success, Toast.LENGTH_SHORT).show();

                                        if (isFinishing())
                                            return;

                                        applyProfileName(profileModel);

                                        new Handler(Looper.getMainLooper()).post(
                                                this::animateLayout);
                                    }

                                    private void animateLayout() {
                                        updateLayoutAnimation(true);
                                    }

                                    private void showEditNameFail() {
                                        Toast.makeText(ProfileActivity.this, R.string.something_error, Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();

        if (alertDialog.getWindow() != null) {
            // Resize mode keeps the dialog's input and buttons above the soft keyboard.
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        alertDialog.show();

        // The positive button exists only after show(), so it is fetched here. It starts enabled
        // with the current name and is disabled whenever the field becomes empty.
        final Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // no-op
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                button.setEnabled(input.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // no-op
            }
        });
    }

    public final void startCrop(@NonNull Uri uri) {
        String destinationFileName = "BusPlusCropImage";
        // Always writes to the same file name in the cache directory, so each crop reuses that
        // path; the result returns under REQUEST_CROP.
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), destinationFileName)));

        UCrop.Options options = new UCrop.Options();
        options.setToolbarTitle(getString(R.string.clip_avatar));
        options.setCircleDimmedLayer(true);
        options.setShowCropGrid(false);
        // A 1:1 ratio with a circular dimmed layer matches the round avatar view; setMaxBitmapSize
        // limits the bitmap uCrop works with to 2048.
        options.withAspectRatio(1f, 1f);
        options.setMaxBitmapSize(2048);
        options.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        options.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        options.setActiveWidgetColor(ContextCompat.getColor(this, R.color.teal_400));
        uCrop.withOptions(options);
        uCrop.start(this);
    }
}
