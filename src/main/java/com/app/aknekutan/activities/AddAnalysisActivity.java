/*
 * Collects a new lab analysis (a title, a picked date, liver-panel values, one free-form parameter
 * and an optional photo) and hands it to AddAnalysisActivityPresenter. Views are bound before
 * initialize runs. initialize sets the default date, wires the date picker and creates the
 * presenter into the inherited presenter field, so image results handled by
 * BaseObtainImageActivity reach that same presenter. The presenter reports back through
 * showLoading, hideLoading, showErrorMessage and showBitmap. The date is held as a Joda DateTime
 * and shown in the field as text.
 */
package com.app.aknekutan.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.activities.presenters.AddAnalysisActivityPresenter;
import com.app.aknekutan.dialogs.CustomDatePickerDialog;
import com.app.aknekutan.dialogs.CustomDatePickerDialog_;
import com.app.aknekutan.models.Analysis;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import timber.log.Timber;

public class AddAnalysisActivity extends BaseObtainImageActivity
        implements AddAnalysisActivityPresenter.View {

    EditText etTitle;
    EditText etDate;
    EditText etALT;
    EditText etAST;
    EditText etTriglicerides;
    EditText etBilirubin;
    EditText etPhosphataza;
    EditText etParameterTitle;
    EditText etParameterValue;

    ImageView ivPhoto;

    Preferences_ preferences;

    /**
     * Starts as the moment initialize runs and is replaced whenever the picker reports a date;
     * btnAddAnalysisClicked sends it as epoch milliseconds.
     */
    private DateTime date;

    private ProgressDialog progressDialog;

    /**
     * Day and month are zero-padded to two digits and the year has four, so day 9 of month 3 shows
     * as 09 and 03 joined by dots with the year.
     */
    private DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("dd.MM.yyyy");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.add_analysis_screen_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Relies on every view field being bound already. The presenter is created last, so create()
     * may use any View callback, including the progress dialog built just above.
     */
    void initialize() {
        date = DateTime.now();
        etDate.setText(dateTimeFormatter.print(date));
        // The date field is not typed into; it opens a date picker instead
        etDate.setKeyListener(null);
        // A tap on an unfocused EditText usually only moves focus. The focus listener covers that
        // first tap, and the click listener covers later taps while the field keeps focus.
        etDate.setOnClickListener(onClickListener);
        etDate.setOnFocusChangeListener(onFocusChangeListener);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));

        presenter = new AddAnalysisActivityPresenter(this, this, preferences);
        presenter.create();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishes without setting a result, so a caller waiting for one receives
            // RESULT_CANCELED.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void tvBrowseClicked() {
        new AlertDialog.Builder(this)
                .setItems(R.array.pick_image_dialog, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 of the pick_image_dialog array starts the camera; any other index
                        // goes to the gallery.
                        if (which == 0) {
                            presenter.captureImageFromCameraClicked(AddAnalysisActivity.this);
                        } else {
                            presenter.pickImageFormGalleryClicked(AddAnalysisActivity.this);
                        }
                    }
                }).show();
    }

    /**
     * Every text is trimmed but not checked here, so empty fields arrive as empty strings and any
     * validation is left to the presenter. The cast on the final call is needed because the
     * inherited field is typed as BaseObtainImagePresenter.
     */
    void btnAddAnalysisClicked() {
        Analysis analysis = new Analysis();
        analysis.setTitle(etTitle.getText().toString().trim());
        analysis.setDate(date.getMillis());
        analysis.setAlt(etALT.getText().toString().trim());
        analysis.setAst(etAST.getText().toString().trim());
        analysis.setTriglycerides(etTriglicerides.getText().toString().trim());
        analysis.setBilirubin(etBilirubin.getText().toString().trim());
        analysis.setPhosphatase(etPhosphataza.getText().toString().trim());
        analysis.setParamName(etParameterTitle.getText().toString().trim());
        analysis.setParamValue(etParameterValue.getText().toString().trim());
        ((AddAnalysisActivityPresenter) presenter).addAnalysisClicked(analysis);
    }

    @Override
    public void showLoading() {
        progressDialog.show();
    }

    @Override
    public void hideLoading() {
        // Dismisses only a visible dialog, so calling hideLoading before showLoading, or twice in
        // a row, does nothing.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showErrorMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showBitmap(Bitmap bitmap) {
        ivPhoto.setImageBitmap(bitmap);
        ivPhoto.setVisibility(View.VISIBLE);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_add_analysis;
    }

    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                showDateDialog();
            }
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDateDialog();
        }
    };

    private void showDateDialog() {
        CustomDatePickerDialog dialog = CustomDatePickerDialog_.builder().date(DateTime.now()).build();
        dialog.setCustomDatePickerCallback(new CustomDatePickerDialog.CustomDatePickerCallback() {
            @Override
            public void onDateChanged(DateTime dateTime) {
                Timber.d("SELECTED DATE: " + dateTime);
                // Copies the picked value into the field that btnAddAnalysisClicked reads, then
                // refreshes the visible text with the same formatter used in initialize.
                date = new DateTime(dateTime);
                etDate.setText(dateTimeFormatter.print(date));
            }
        });
        dialog.show(getSupportFragmentManager(), null);
    }
}
