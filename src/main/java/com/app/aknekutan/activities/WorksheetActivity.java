/*
 * Patient worksheet screen that collects name, weight, age, gender, photo, phone number and
 * disease severity and hands them to a WorksheetActivityPresenter, reached through the inherited
 * presenter field, while also acting as that presenter's view. Text watchers toggle the save
 * button, focus listeners swap field icons, and the photo field opens a camera-or-gallery picker
 * behind runtime permission requests. On save every field is pushed into the presenter before
 * saveClicked, and the presenter calls back into the show methods for loading, errors, severity
 * choice, the female agreement page and the avatar. Back navigation either closes the agreement
 * page or returns to login, and a successful doctor request marks the worksheet filled and opens
 * the main screen.
 */
package com.app.aknekutan.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.activities.presenters.WorksheetActivityPresenter;
import com.app.aknekutan.adapters.CountryCodesAdapter;
import com.app.aknekutan.dialogs.DiseaseSeverityDialog;
import com.app.aknekutan.fragments.FemaleAgreementFragment;
import com.app.aknekutan.fragments.FemaleAgreementFragment_;
import com.app.aknekutan.models.CountryCode;
import com.app.aknekutan.models.Severity;
import com.app.aknekutan.utils.PhoneCodesUtil;
import com.app.aknekutan.views.filters.PhoneTextWatcher;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;

public class WorksheetActivity extends BaseObtainImageActivity implements WorksheetActivityPresenter.View, FemaleAgreementFragment.AgreementFragmentListener {

    /**
     * The view fields and preferences are package-visible rather than private so that
     * WorksheetActivity_ can assign them when the layout is bound.
     */
    ImageView ivLastFirstMiddleNames;
    EditText etLastFirstMiddleNames;
    ImageView ivWeight;
    EditText etWeight;
    ImageView ivAge;
    EditText etAge;
    TextView tvMale;
    TextView tvFemale;
    EditText etPhoto;
    ImageView ivPhoto;
    EditText etPhone;
    Spinner spnPhonePrefixes;
    ImageView ivPhone;
    TextView tvDiseaseSeverity;
    Button btnSave;

    Preferences_ preferences;

    private ProgressDialog progressDialog;

    /**
     * Enables save whenever the name field holds any text and disables it when the field is
     * emptied. The weight and age watchers below do the same for their own fields, so the field
     * edited last decides the button state; for example, clearing age after filling in the name
     * leaves save disabled.
     */
    private TextWatcher nameTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() != 0) {
                btnSave.setEnabled(true);
            } else {
                btnSave.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable e) {
        }
    };
    /**
     * Same enable rule as the name watcher, driven by edits to the weight field.
     */
    private TextWatcher weightTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() != 0) {
                btnSave.setEnabled(true);
            } else {
                btnSave.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable e) {
        }
    };
    /**
     * Same enable rule, driven by edits to the age field.
     */
    private TextWatcher ageTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() != 0) {
                btnSave.setEnabled(true);
            } else {
                btnSave.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable e) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The up arrow enabled here is routed to onBackPressed by onOptionsItemSelected.
        getSupportActionBar().setTitle(R.string.worksheet);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_worksheet;
    }

    /**
     * Reads every view field, so it may only run after they are bound;
     * WorksheetActivity_.onViewChanged guarantees this by calling it last.
     */
    void initialize() {
        // Created once here and reused by showLoading and hideLoading for the life of the screen.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));

        etLastFirstMiddleNames.addTextChangedListener(nameTextWatcher);
        etWeight.addTextChangedListener(weightTextWatcher);
        etAge.addTextChangedListener(ageTextWatcher);

        // A null key listener blocks keyboard input, so the photo field only reacts to focus and
        // clicks, both of which open the image source dialog.
        etPhoto.setKeyListener(null);
        etPhoto.setOnFocusChangeListener(onFocusChangeListener);
        etPhoto.setOnClickListener(onClickListener);
        etLastFirstMiddleNames.setOnFocusChangeListener(onFocusChangeListener);
        etWeight.setOnFocusChangeListener(onFocusChangeListener);
        etAge.setOnFocusChangeListener(onFocusChangeListener);
        etPhone.setOnFocusChangeListener(onFocusChangeListener);
        etPhone.addTextChangedListener(new PhoneTextWatcher(etPhone));
        initPhonePrefixes();

        // The presenter is created after all listeners and the prefix spinner are set up, so any
        // early callbacks find a ready view.
        presenter = new WorksheetActivityPresenter(this, this, preferences);
        presenter.create();
    }

    /**
     * Fills the prefix spinner from PhoneCodesUtil. btnSaveClicked later casts the selected item
     * to CountryCode, so the adapter must hold CountryCode items.
     */
    private void initPhonePrefixes() {
        CountryCode countryCodes[] = PhoneCodesUtil.getCountryCodes(this);
        CountryCodesAdapter adapter = new CountryCodesAdapter(this,
                R.layout.list_item_country_code, R.id.textview, countryCodes);
        spnPhonePrefixes.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow is handled exactly like the system back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Marks the left half of the two-part switch as checked, resets the right half and sends
     * gender id 1 to the presenter; tvFemaleClicked mirrors this with id 2.
     */
    void tvMaleClicked() {
        tvMale.setBackgroundResource(R.drawable.switch_left_checked);
        tvFemale.setBackgroundResource(R.drawable.switch_right_default);
        ((WorksheetActivityPresenter) presenter).setGenderId(1);
    }

    void tvFemaleClicked() {
        tvFemale.setBackgroundResource(R.drawable.switch_right_checked);
        tvMale.setBackgroundResource(R.drawable.switch_left_default);
        ((WorksheetActivityPresenter) presenter).setGenderId(2);
    }

    /**
     * Receives the result of the request started under REQUEST_DOCTOR, and any result other than
     * RESULT_OK leaves the screen unchanged. On success the isWorksheetFilled flag is persisted,
     * RESULT_OK is reported to the caller, the main screen opens and this one closes.
     */
    void onDoctorRequest(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            setResult(RESULT_OK);
            preferences.edit().isWorksheetFilled().put(true).apply();
            MainActivity_.intent(this).start();
            finish();
        }
    }

    void layoutDiseaseSeverityClicked() {
        ((WorksheetActivityPresenter) presenter).diseaseSeverityClicked();
    }

    /**
     * Copies the current text of every field into the presenter and only then triggers the save.
     * The phone value is the selected country's code joined to the typed number by PhoneCodesUtil,
     * so the spinner's current choice is always part of it.
     */
    void btnSaveClicked() {
        ((WorksheetActivityPresenter) presenter).setName(etLastFirstMiddleNames.getText().toString());
        ((WorksheetActivityPresenter) presenter).setWeight(etWeight.getText().toString());
        ((WorksheetActivityPresenter) presenter).setAge(etAge.getText().toString());
        ((WorksheetActivityPresenter) presenter).setPhone(PhoneCodesUtil
                .getPhoneWithPrefix(((CountryCode) spnPhonePrefixes.getSelectedItem()).getCode(),
                        etPhone.getText().toString()));
        ((WorksheetActivityPresenter) presenter).saveClicked();
    }

    @Override
    public void showLoading() {
        progressDialog.show();
    }

    @Override
    public void hideLoading() {
        // The isShowing check lets this be called when no dialog is visible.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void showErrorMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showDiseaseSeverities(ArrayList<Severity> severities) {
        DiseaseSeverityDialog dialog = DiseaseSeverityDialog.createInstance(severities);
        // The presenter is told of the choice before the label shows the severity's title.
        dialog.setOnDiseaseSeveritySelectedListener((severity -> {
            ((WorksheetActivityPresenter) presenter).diseaseSeveritySelected(severity);
            tvDiseaseSeverity.setText(severity.getTitle());
        }));
        dialog.show(getSupportFragmentManager(), "tag");
    }

    @Override
    public void showAgreementForFemale() {
        FemaleAgreementFragment agreementFragment
                = FemaleAgreementFragment_.builder()
                .screenTitle(getString(R.string.agreement_for_female))
                .agreementText(getString(R.string.agreement_text_female)).build();
        // Adding it with addToBackStack places the agreement over the form in frameLayout, and
        // gives onBackPressed a non-zero back stack count while it is open.
        getSupportFragmentManager()
                .beginTransaction()
                .addToBackStack(null)
                .add(R.id.frameLayout, agreementFragment, FemaleAgreementFragment.TAG)
                .commit();
    }


    @Override
    public void showAgeAlert() {
        new AlertDialog.Builder(this)
                .setView(LayoutInflater.from(this).inflate(R.layout.dialog_age_alert, null))
                .show();
    }

    @Override
    public void showAvatar(Bitmap bitmap) {
        ivPhoto.setImageBitmap(bitmap);
    }

    private void checkCameraPermissions() {
        // The camera path requests storage permissions as well as the camera. RxPermissions emits
        // a single true only when every listed permission is granted; otherwise the error toast is
        // shown.
        String[] permissionsNeeded = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

        new RxPermissions(WorksheetActivity.this)
                .request(permissionsNeeded)
                .subscribe(granted -> {
                    if (granted) {
                        presenter.captureImageFromCameraClicked(this);
                    } else {
                        showErrorMessage(getString(R.string.permissions_not_granted));
                    }
                });
    }

    private void checkGalleryPermissions() {
        // The gallery path needs only the two storage permissions.
        String[] permissionsNeeded = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

        new RxPermissions(WorksheetActivity.this)
                .request(permissionsNeeded)
                .subscribe(granted -> {
                    if (granted) {
                        presenter.pickImageFormGalleryClicked(this);
                    } else {
                        showErrorMessage(getString(R.string.permissions_not_granted));
                    }
                });
    }

    @Override
    public void onFemaleAgreementAccepted() {
        // Restores the worksheet title and pops the agreement page before telling the presenter
        // that the agreement was accepted.
        getSupportActionBar().setTitle(R.string.worksheet);
        getSupportFragmentManager().popBackStack();
        ((WorksheetActivityPresenter) presenter).femaleAgreementAccepted();
    }

    /**
     * Opens the pick-image list when the photo field is clicked. Item 0 goes to the camera and
     * every other index goes to the gallery.
     */
    private View.OnClickListener onClickListener = v ->
            new AlertDialog.Builder(WorksheetActivity.this)
                    .setItems(R.array.pick_image_dialog, (dialogInterface, i) -> {
                        if (i == 0) {
                            checkCameraPermissions();
                        } else {
                            checkGalleryPermissions();
                        }
                    })
                    .show();

    /**
     * Also reached from the toolbar home button. With the female agreement open it only closes the
     * agreement; otherwise it clears the presenter cache, closes this screen and opens the login
     * screen.
     */
    @Override
    public void onBackPressed() {
        // While the agreement is open, only that fragment is popped and the title restored, so the
        // presenter cache is kept.
        if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
            getSupportActionBar().setTitle(R.string.worksheet);
            super.onBackPressed();
            return;
        }
        // The cache is cleared only on this path, after the default back handling has run.
        super.onBackPressed();
        ((WorksheetActivityPresenter) presenter).clearCache();
        finish();
        LoginActivity_.intent(this).start();
    }

    /**
     * Shared by the input fields. Each text field switches its leading icon between a light and a
     * dark drawable as focus changes.
     */
    private View.OnFocusChangeListener onFocusChangeListener = (view, hasFocus) -> {
        switch (view.getId()) {
            case R.id.etPhone:
                BaseToolbarActivity.switchIconForFocus(hasFocus, ivPhone, R.drawable.ic_phone_light, R.drawable.ic_phone_dark);
                break;
            case R.id.etLastFirstMiddleNames:
                BaseToolbarActivity.switchIconForFocus(hasFocus, ivLastFirstMiddleNames, R.drawable.ic_person_light, R.drawable.ic_person_dark);
                break;
            case R.id.etWeight:
                BaseToolbarActivity.switchIconForFocus(hasFocus, ivWeight, R.drawable.ic_weight_light, R.drawable.ic_weight_dark);
                break;
            case R.id.etAge:
                BaseToolbarActivity.switchIconForFocus(hasFocus, ivAge, R.drawable.ic_calendar_light, R.drawable.ic_calendar_dark);
                break;
            // Opens the picker only when focus arrives, not when it leaves; the choice is handled
            // the same way as in onClickListener.
            case R.id.etPhoto:
                if (hasFocus)
                    new AlertDialog.Builder(WorksheetActivity.this)
                            .setItems(R.array.pick_image_dialog, (dialogInterface, i) -> {
                                if (i == 0) {
                                    checkCameraPermissions();
                                } else {
                                    checkGalleryPermissions();
                                }
                            })
                            .show();
                break;
        }
    };
}
