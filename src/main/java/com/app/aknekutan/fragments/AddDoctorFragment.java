/*
 * Collects the details of a doctor not yet listed and hands them to AddDoctorFragmentPresenter,
 * which reports back through the View methods. The host activity is taken as the listener on
 * attach. initialize() creates the progress dialog and the presenter, so both exist before any
 * click. Tapping the city opens the city picker, and its result sets the city on the presenter and
 * in the text view. Save pushes name, workplace and phone into the presenter and calls addClicked
 * with the listener.
 */
package com.app.aknekutan.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.activities.CityListActivity_;
import com.app.aknekutan.activities.presenters.CityListActivityPresenter;
import com.app.aknekutan.fragments.presenters.AddDoctorFragmentPresenter;
import com.app.aknekutan.models.City;
import com.app.aknekutan.models.Doctor;
import com.app.aknekutan.utils.KeyboardUtil;

import timber.log.Timber;

/**
 * Form for adding a doctor who is not in the list: full name, city (from the city picker),
 * workplace and phone. The added doctor is handed to the host through AddDoctorFragmentListener.
 */
public class AddDoctorFragment extends Fragment implements AddDoctorFragmentPresenter.View {

    public final static String TAG = AddDoctorFragment.class.getSimpleName();
    /**
     * Request code for the city picker; AddDoctorFragment_ matches it in onActivityResult as the
     * literal 10000.
     */
    static final int REQUEST_CITY = 10000;

    Preferences_ preferences;
    EditText etName;
    TextView tvCity;
    EditText etWorkplace;
    EditText etPhone;

    private AddDoctorFragmentListener addDoctorFragmentListener;
    private AddDoctorFragmentPresenter presenter;
    private ProgressDialog progressDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the host does not implement the interface, the error is only logged and the
            // listener stays null; that null is what addClicked then receives.
            addDoctorFragmentListener = (AddDoctorFragmentListener) activity;
        } catch (ClassCastException e) {
            Timber.e(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_doctor, container, false);
        // The form lies over the doctor list, so it takes every touch.
        rootView.setOnTouchListener((v, event) -> true);
        return rootView;
    }

    void initialize() {
        // Created once the views exist and reused by every showLoading and hideLoading call.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.loading));
        presenter = new AddDoctorFragmentPresenter(getActivity(), this, preferences);
        presenter.create();
    }

    void tvCityClicked() {
        CityListActivity_.intent(this).startForResult(REQUEST_CITY);
    }

    void onCityRequest(int resultCode, Intent data) {
        // A cancelled picker or a result with no data leaves the current city unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            City city = data.getParcelableExtra(CityListActivityPresenter.EXTRA_CITY);
            presenter.setCity(city);
            tvCity.setText(city.getTitle());
        }
    }

    void btnSaveClicked() {
        // Hides the keyboard using the name field's window token before the form is read.
        KeyboardUtil.hide(getActivity(), etName.getWindowToken());
        presenter.setName(etName.getText().toString());
        // Each call adds a workplace, and only the first one is sent, so an empty field adds none.
        String workplace = etWorkplace.getText().toString().trim();
        if (!workplace.isEmpty()) {
            presenter.setWorkplace(workplace);
        }
        // The phone is trimmed before it is set, while the name above is passed as typed.
        presenter.setPhone(etPhone.getText().toString().trim());
        presenter.addClicked(addDoctorFragmentListener);
    }

    @Override
    public void showLoading() {
        progressDialog.show();
    }

    @Override
    public void hideLoading() {
        // Dismisses only while showing, so calling hideLoading twice does nothing the second time.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showErrorMessage(String message) {
        // Callbacks may arrive after the fragment is detached.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
    }

    public interface AddDoctorFragmentListener {
        void onAddDoctor(Doctor doctor);
    }
}
