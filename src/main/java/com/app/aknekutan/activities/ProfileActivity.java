/*
 * Profile screen that asks a ProfileActivityPresenter for the data and renders what it hands back
 * through the View callbacks. ProfileActivity_ binds the views and preferences and then calls
 * initialize(), which builds the progress dialog and avatar options before it creates the
 * presenter. Avatar taps go through a camera-or-gallery dialog and a runtime permission request
 * before they reach the presenter. The edit button and the edit result are passed on to the
 * presenter too.
 */
package com.app.aknekutan.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.activities.presenters.ProfileActivityPresenter;
import com.app.aknekutan.models.Profile;
import com.app.aknekutan.network.RestClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tbruyelle.rxpermissions2.RxPermissions;

/**
 * Shows the cached profile. A tap on the avatar takes a new one from the camera or the gallery
 * and uploads it; the edit button opens ProfileEditActivity_.
 */
public class ProfileActivity extends BaseObtainImageActivity implements ProfileActivityPresenter.View {

    /**
     * Bound in ProfileActivity_.onViewChanged before initialize() runs; unset until then.
     */
    ImageView ivAvatar;
    TextView tvName;
    TextView tvWeight;
    TextView tvAge;
    TextView tvGender;
    TextView tvPhone;
    TextView tvEmail;
    TextView tvDiseaseSeverity;

    /**
     * Set in ProfileActivity_.init_ before onCreate, then handed to the presenter.
     */
    Preferences_ preferences;

    private ProgressDialog progressDialog;
    /**
     * Shows the default avatar while loading, on failure and for an empty URI, and keeps downloads
     * on disk.
     */
    private DisplayImageOptions displayImageOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_profile;
    }

    /**
     * Runs from ProfileActivity_.onViewChanged once the views and preferences are set.
     */
    void initialize() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        displayImageOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.default_profile_avatar)
                .showImageOnFail(R.drawable.default_profile_avatar)
                .showImageForEmptyUri(R.drawable.default_profile_avatar)
                .build();

        // The dialog and image options are built first, so any showLoading or showProfile that
        // create() triggers finds them ready.
        presenter = new ProfileActivityPresenter(this, this, preferences);
        presenter.create();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Item 0 of pick_image_dialog is the camera, item 1 the gallery.
     */
    void ivAvatarClicked() {
        new AlertDialog.Builder(this)
                .setItems(R.array.pick_image_dialog, (dialog, i) -> {
                    // The gallery needs only the two storage permissions; the camera adds CAMERA.
                    String[] permissionsNeeded = i == 0
                            ? new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}
                            : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                    new RxPermissions(this)
                            .request(permissionsNeeded)
                            .subscribe(granted -> {
                                if (!granted) {
                                    showErrorMessage(getString(R.string.permissions_not_granted));
                                } else if (i == 0) {
                                    presenter.captureImageFromCameraClicked(this);
                                } else {
                                    presenter.pickImageFormGalleryClicked(this);
                                }
                            });
                })
                .show();
    }

    void btnEditClicked() {
        ((ProfileActivityPresenter) presenter).profileEditClicked();
    }

    void onProfileEditRequest() {
        ((ProfileActivityPresenter) presenter).onProfileEditRequest();
    }

    @Override
    public void showLoading() {
        progressDialog.show();
    }

    @Override
    public void hideLoading() {
        // Guarded so that a hide without a prior show, or a second hide, does nothing.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void showErrorMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showProfile(Profile profile) {
        tvName.setText(profile.getFullName());
        // The weight is passed as a format argument of weight_kilograms, which supplies the unit.
        tvWeight.setText(getString(R.string.weight_kilograms, profile.getWeight()));
        tvAge.setText(String.valueOf(profile.getAge()));
        // Only gender id 2 shows female; any other value, 0 included, shows male.
        tvGender.setText(profile.getGenderId() == 2 ? R.string.gender_female : R.string.gender_male);
        tvPhone.setText(profile.getPhone());
        tvEmail.setText(profile.getEmail());
        // A profile without a severity clears the label rather than leaving an older title.
        tvDiseaseSeverity.setText(profile.getSeverity() == null ? "" : profile.getSeverity().getTitle());
        // The avatar path is relative to the REST host, joined the same way PhotoPreviewActivity
        // builds its URL.
        ImageLoader.getInstance().displayImage(RestClient.BASE_URL + "/" + profile.getAvatarUrl(), ivAvatar, displayImageOptions);
    }

    @Override
    public void showBitmap(Bitmap bitmap) {
        // A still running load of the old avatar must not replace this picture.
        ImageLoader.getInstance().cancelDisplayTask(ivAvatar);
        ivAvatar.setImageBitmap(bitmap);
    }
}
