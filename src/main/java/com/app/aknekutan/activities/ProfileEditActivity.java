/*
 * Edit form for the profile, driven by ProfileEditActivityPresenter in the same view-callback
 * style as the profile screen. initialize() loads the country codes and sets the phone formatter
 * before creating the presenter, which then fills the form through showProfile. Gender, severity,
 * avatar and agreement choices go to the presenter as they happen, while the text fields are read
 * only when Save is tapped. The presenter answers with alerts, the no-internet dialog, the female
 * agreement fragment or the severity dialog.
 */
package com.app.aknekutan.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.activities.presenters.ProfileEditActivityPresenter;
import com.app.aknekutan.adapters.CountryCodesAdapter;
import com.app.aknekutan.dialogs.DiseaseSeverityDialog;
import com.app.aknekutan.fragments.FemaleAgreementFragment;
import com.app.aknekutan.fragments.FemaleAgreementFragment_;
import com.app.aknekutan.models.CountryCode;
import com.app.aknekutan.models.Profile;
import com.app.aknekutan.models.Severity;
import com.app.aknekutan.network.RestClient;
import com.app.aknekutan.utils.PhoneCodesUtil;
import com.app.aknekutan.views.filters.PhoneTextWatcher;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;

/**
 * Profile edit form, the worksheet's fields plus the email and the avatar removal. Save hands the
 * fields to the presenter, which sets RESULT_OK and finishes once the server holds them.
 */
public class ProfileEditActivity extends BaseObtainImageActivity implements ProfileEditActivityPresenter.View, FemaleAgreementFragment.AgreementFragmentListener {

    /**
     * Bound in ProfileEditActivity_.onViewChanged before initialize() runs.
     */
    EditText etLastFirstMiddleNames;
    EditText etWeight;
    EditText etAge;
    TextView tvMale;
    TextView tvFemale;
    ImageView ivPhoto;
    EditText etPhone;
    Spinner spnPhonePrefixes;
    EditText etEmail;
    TextView tvDiseaseSeverity;

    Preferences_ preferences;

    private ProgressDialog progressDialog;
    private DisplayImageOptions displayImageOptions;
    /**
     * Shared by the spinner's adapter and by showProfile, which looks up the stored prefix among
     * them; loaded once in initialize().
     */
    private CountryCode[] countryCodes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.profile_edit);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_profile_edit;
    }

    /**
     * Runs from ProfileEditActivity_.onViewChanged once the views and preferences are set.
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

        // The watcher is given etPhone itself so it acts on the same field.
        etPhone.addTextChangedListener(new PhoneTextWatcher(etPhone));
        // Loaded before presenter.create(), because showProfile, which create() may trigger,
        // searches this array.
        countryCodes = PhoneCodesUtil.getCountryCodes(this);
        spnPhonePrefixes.setAdapter(new CountryCodesAdapter(this, R.layout.list_item_country_code, R.id.textview, countryCodes));

        // Created last, once the dialog, image options and spinner are ready for whatever create()
        // shows.
        presenter = new ProfileEditActivityPresenter(this, this, preferences);
        presenter.create();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // onBackPressed rather than finish, so while the agreement fragment is on the back
            // stack the up button only closes it.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void tvMaleClicked() {
        // The highlight changes at once, and the presenter keeps the id until save.
        showGender(1);
        ((ProfileEditActivityPresenter) presenter).setGenderId(1);
    }

    void tvFemaleClicked() {
        showGender(2);
        ((ProfileEditActivityPresenter) presenter).setGenderId(2);
    }

    private void showGender(int genderId) {
        // Id 2 checks the right, female half; every other id checks the left, male half.
        tvMale.setBackgroundResource(genderId == 2 ? R.drawable.switch_left_default : R.drawable.switch_left_checked);
        tvFemale.setBackgroundResource(genderId == 2 ? R.drawable.switch_right_checked : R.drawable.switch_right_default);
    }

    void layoutDiseaseSeverityClicked() {
        ((ProfileEditActivityPresenter) presenter).diseaseSeverityClicked();
    }

    void tvRemoveAvatarClicked() {
        ((ProfileEditActivityPresenter) presenter).removeAvatarClicked();
    }

    /**
     * Item 0 of pick_image_dialog is the camera, item 1 the gallery.
     */
    void ivPhotoClicked() {
        new AlertDialog.Builder(this)
                .setItems(R.array.pick_image_dialog, (dialog, i) -> {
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

    void btnSaveClicked() {
        ProfileEditActivityPresenter profilePresenter = (ProfileEditActivityPresenter) presenter;
        // The fields are read only here, so edits reach the presenter solely through Save or the
        // retry in showNoInternetDialog.
        profilePresenter.setName(etLastFirstMiddleNames.getText().toString());
        profilePresenter.setWeight(etWeight.getText().toString());
        profilePresenter.setAge(etAge.getText().toString());
        // The selected spinner item is a CountryCode from countryCodes; its code is joined with
        // the typed number in the form that showProfile splits apart again.
        profilePresenter.setPhone(PhoneCodesUtil.getPhoneWithPrefix(((CountryCode) spnPhonePrefixes.getSelectedItem()).getCode(),
                etPhone.getText().toString()));
        // Only the email is trimmed; the other fields go as typed.
        profilePresenter.setEmail(etEmail.getText().toString().trim());
        profilePresenter.saveClicked();
    }

    @Override
    public void showLoading() {
        progressDialog.show();
    }

    @Override
    public void hideLoading() {
        // Guarded so that hiding twice, or hiding without a show, does nothing.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void showErrorMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showNoInternetDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.no_internet)
                .setPositiveButton(R.string.retry, (dialog, which) -> btnSaveClicked())
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void showAgreementForFemale() {
        // The fragment gets its own screen title and text from string resources.
        FemaleAgreementFragment agreementFragment = FemaleAgreementFragment_.builder()
                .screenTitle(getString(R.string.agreement_for_female))
                .agreementText(getString(R.string.agreement_text_female)).build();
        // Added on top of frameLayout and put on the back stack, so back or up removes it without
        // leaving the form.
        getSupportFragmentManager()
                .beginTransaction()
                .addToBackStack(null)
                .add(R.id.frameLayout, agreementFragment, FemaleAgreementFragment.TAG)
                .commit();
    }

    @Override
    public void onFemaleAgreementAccepted() {
        // The title is set back to the form's own, and the fragment is popped before the presenter
        // hears of the acceptance.
        getSupportActionBar().setTitle(R.string.profile_edit);
        getSupportFragmentManager().popBackStack();
        ((ProfileEditActivityPresenter) presenter).agreementAccepted();
    }

    @Override
    public void showWeightAlert() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.profile_weight_alert)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    public void showAgeAlert() {
        // The custom layout carries the whole message; no buttons are set, so the dialog ends only
        // by being cancelled.
        new AlertDialog.Builder(this)
                .setView(LayoutInflater.from(this).inflate(R.layout.dialog_age_alert, null))
                .show();
    }

    @Override
    public void showEmailAlert() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.profile_email_alert)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * The phone is stored as "+code number" (PhoneCodesUtil.getPhoneWithPrefix); its code selects
     * the prefix and the rest goes into the field.
     */
    @Override
    public void showProfile(Profile profile) {
        etLastFirstMiddleNames.setText(profile.getFullName());
        etWeight.setText(String.valueOf(profile.getWeight()));
        etAge.setText(String.valueOf(profile.getAge()));
        showGender(profile.getGenderId());
        String phone = profile.getPhone();
        // Example: "+44 1234" has its space at index 2, so "44" picks the prefix and "1234" goes
        // into the field. "+ 1234" has its space at index 1 and is shown whole, as is any number
        // without a leading plus.
        int space = phone.indexOf(' ');
        if (phone.startsWith("+") && space > 1) {
            spnPhonePrefixes.setSelection(PhoneCodesUtil.getCountryCodeSelection(countryCodes, Integer.parseInt(phone.substring(1, space))));
            phone = phone.substring(space + 1);
        }
        etPhone.setText(phone);
        etEmail.setText(profile.getEmail());
        tvDiseaseSeverity.setText(profile.getSeverity() == null ? "" : profile.getSeverity().getTitle());
        // The avatar path is relative to the REST host; the default avatar shows while it loads or
        // if it fails.
        ImageLoader.getInstance().displayImage(RestClient.BASE_URL + "/" + profile.getAvatarUrl(), ivPhoto, displayImageOptions);
    }

    @Override
    public void showBitmap(Bitmap bitmap) {
        // A still running load of the old avatar must not replace this picture.
        ImageLoader.getInstance().cancelDisplayTask(ivPhoto);
        ivPhoto.setImageBitmap(bitmap);
    }

    @Override
    public void showDiseaseSeverities(ArrayList<Severity> severities) {
        // The listener is set before show. It updates both the presenter and the label, so the
        // choice is visible before saving.
        DiseaseSeverityDialog dialog = DiseaseSeverityDialog.createInstance(severities);
        dialog.setOnDiseaseSeveritySelectedListener((severity -> {
            ((ProfileEditActivityPresenter) presenter).diseaseSeveritySelected(severity);
            tvDiseaseSeverity.setText(severity.getTitle());
        }));
        // Shown under the support fragment manager with the tag "tag".
        dialog.show(getSupportFragmentManager(), "tag");
    }
}
