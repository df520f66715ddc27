/*
 * Lets the user describe and date a photo before saving it, either a newly taken image given as
 * imagePath or an existing Photo being edited. initialize builds the presenter, makes the date
 * field open a picker instead of accepting typing, and pre-fills the description and date. The
 * presenter is used to fill a default description and calls back through the View methods to show
 * progress, images and errors. The save menu item sends the description and the selected date in
 * milliseconds to postPhoto for a new photo or to putPhoto for an existing one. The listener set
 * by the host is passed along with each save call.
 */
package com.app.aknekutan.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.dialogs.CustomDatePickerDialog;
import com.app.aknekutan.dialogs.CustomDatePickerDialog_;
import com.app.aknekutan.fragments.presenters.PhotoDetailsFragmentPresenter;
import com.app.aknekutan.models.Photo;
import com.app.aknekutan.network.RestClient;
import com.app.aknekutan.utils.KeyboardUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class PhotoDetailsFragment extends BaseObtainImageFragment implements PhotoDetailsFragmentPresenter.View {

    /**
     * The gallery uses this tag when it adds the fragment.
     */
    public static final String TAG = "PhotoDetailsFragment";

    @Pref
    Preferences_ preferences;
    @FragmentArg("imagePath")
    String imagePath;
    @FragmentArg("photo")
    Photo photo;
    @ViewById(R.id.ivPhoto)
    ImageView ivPhoto;
    @ViewById(R.id.etDescription)
    EditText etDescription;
    @ViewById(R.id.etDateCreated)
    EditText etDateCreated;
    @ViewById(R.id.btnMakePhoto)
    ImageButton btnMakePhoto;

    private ProgressDialog progressDialog;
    private PhotoDetailsFragmentListener listener;
    /**
     * The selected date: the photo's own date when editing, otherwise the current time. The picker
     * replaces it, and its milliseconds are sent on save.
     */
    private DateTime date;

    /**
     * The focus listener opens the picker when the field gains focus. The click listener below
     * covers taps on a field that already has focus, since those produce no focus change.
     */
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

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_details, container, false);
        // Returning true consumes every touch that reaches the root. The gallery adds this
        // fragment on top of itself rather than replacing itself, so without this, touches on
        // empty areas could reach the list underneath.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        return view;
    }

    @AfterViews
    void initialize() {
        // Runs after view binding. Both initialize and getPresenter depend on this assignment.
        presenter = new PhotoDetailsFragmentPresenter(getActivity(), this, preferences, imagePath);
        presenter.create();

        // With no key listener, text cannot be typed into the field, so the date can only be
        // changed through the picker.
        etDateCreated.setKeyListener(null);
        etDateCreated.setOnClickListener(onClickListener);
        etDateCreated.setOnFocusChangeListener(onFocusChangeListener);

        if (photo != null) {
            // When editing an existing photo, the capture button is hidden, so its image cannot be
            // changed from here.
            btnMakePhoto.setVisibility(View.INVISIBLE);
            displayPhoto(ivPhoto, photo.getImageUrl());
            etDescription.setText(photo.getDescription());
            // A date of 0 leaves the field blank, but date still becomes new DateTime(0), so
            // saving without choosing a date sends 0.
            if (photo.getDate() != 0) {
                // The pattern prints a two-digit day, a two-digit month and a four-digit year
                // separated by dots.
                DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("dd.MM.yyyy");
                etDateCreated.setText(timeFormatter.print(photo.getDate()));
            }
            date = new DateTime(photo.getDate());
        } else {
            date = DateTime.now();
        }

        // The default description is used only when no description was loaded. If either presenter
        // value is null, the field stays empty.
        if (etDescription.getText().toString().isEmpty()) {
            String currentDay = getPresenter().getCourseDay();
            String dailyDoze = getPresenter().getSavedDailyDoze();

            if (currentDay != null && dailyDoze != null) {
                String template = getString(R.string.photo_default_description_tpl);
                // The template is filled with the course day first and the daily dose second. The
                // cursor is then placed after the last character.
                String formattedText = String.format(template, currentDay, dailyDoze);
                etDescription.setText(formattedText);
                etDescription.setSelection(formattedText.length());
            }
        }

        // The progress dialog exists only after initialize has run, so showLoading and hideLoading
        // depend on that order.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.loading));
    }


    private void displayPhoto(ImageView imageView, String url) {
        // The photo's image URL is treated as a path under the portal's base address.
        url = RestClient.PORTAL_URL + "/" + url;
        ImageLoader.getInstance().displayImage(url, imageView);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.photo_details, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            // The keyboard is hidden first. A null photo means a new upload; otherwise the
            // existing photo's id is sent with the update. The superclass still receives every
            // item.
            KeyboardUtil.hide(getActivity(), etDescription.getWindowToken());
            if (photo == null) {
                getPresenter().postPhoto(listener, etDescription.getText().toString(), date.getMillis());
            } else {
                getPresenter().putPhoto(photo.getId(), listener, etDescription.getText().toString(), date.getMillis());
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public void setPhotoDetailsFragmentListener(PhotoDetailsFragmentListener listener) {
        this.listener = listener;
    }

    @Click(R.id.btnMakePhoto)
    void btnMakePhotoClicked() {
        new AlertDialog.Builder(getActivity())
                .setItems(R.array.pick_image_dialog, (dialog, which) -> {
                    if (which == 0) {
                        presenter.captureImageFromCameraClicked(this);
                    } else {
                        presenter.pickImageFormGalleryClicked(this);

                    }
                })
                .show();

    }

    @Override
    public void showLoading() {
        progressDialog.show();
    }

    @Override
    public void hideLoading() {
        // dismiss runs only when the dialog is showing.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showImageBitmap(Bitmap bitmap) {
        ivPhoto.setImageBitmap(bitmap);
    }

    @Override
    public void showErrorMessage(String errorMessage) {
        // Errors that arrive after the fragment has left its activity are dropped, because a toast
        // needs a context.
        if (getActivity() == null) {
            return;
        }
        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
    }

    private void showDateDialog() {
        // The picker opens at the currently selected date. Its callback copies the new date into
        // date and writes it to the field in the same dd.MM.yyyy form used in initialize.
        CustomDatePickerDialog datePickerDialog = CustomDatePickerDialog_.builder()
                .date(date)
                .build();
        datePickerDialog.setCustomDatePickerCallback(new CustomDatePickerDialog.CustomDatePickerCallback() {
            @Override
            public void onDateChanged(DateTime newDate) {
                date = new DateTime(newDate);
                DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("dd.MM.yyyy");
                etDateCreated.setText(timeFormatter.print(newDate.getMillis()));
            }
        });
        datePickerDialog.show(getFragmentManager(), null);
    }

    public PhotoDetailsFragmentPresenter getPresenter() {
        // The presenter field is typed by the base class; initialize always stores a
        // PhotoDetailsFragmentPresenter in it, so this cast holds after initialize.
        return (PhotoDetailsFragmentPresenter) presenter;
    }

    @Override
    public void unblock() {

    }

    /**
     * Receives the saved photo. The gallery's implementation closes this screen and refreshes its
     * list.
     */
    public interface PhotoDetailsFragmentListener {
        void onPhotoUpload(Photo photo);
    }

}
