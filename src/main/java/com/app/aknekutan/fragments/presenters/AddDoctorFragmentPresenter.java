/*
 * Collects the fields of a new doctor from the screen into one Doctor object, validates it when
 * add is pressed and, if it is valid, posts it to the server with the cached user's access token.
 * The setters may be called in any order and any number of times. Each one overwrites its own part
 * of the same object, and only addClicked reads that object. On success the doctor returned by the
 * server goes to the caller's listener; on failure the view shows a message.
 */
package com.app.aknekutan.fragments.presenters;

import android.content.Context;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.fragments.AddDoctorFragment;
import com.app.aknekutan.models.City;
import com.app.aknekutan.models.Doctor;
import com.app.aknekutan.models.User;
import com.app.aknekutan.models.presenters.Presenter;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.requests.PostDoctorRequest;
import com.app.aknekutan.utils.Cache;

public class AddDoctorFragmentPresenter implements Presenter {

    private Context context;
    private View view;
    /**
     * Built empty in the constructor and filled in by the setters; this one object is what
     * addClicked validates and sends.
     */
    private Doctor doctor;
    private Preferences_ preferences;


    public AddDoctorFragmentPresenter(Context context, View view, Preferences_ preferences) {
        this.context = context;
        this.view = view;
        this.preferences = preferences;
        doctor = new Doctor();
    }

    @Override
    public void create() { }

    @Override
    public void resume() { }

    @Override
    public void pause() { }

    @Override
    public void destroy() { }

    // Name is entered as "last first middle"
    public void setName(String name) {
        name = name.trim();

        // Trimming first keeps leading spaces from producing an empty first word. The limit of 3
        // caps the array at three entries, so the switch covers every case, and an empty name
        // splits into one empty word that clears all three parts.
        String[] words = name.split("\\s+", 3);
        // Words map in order to last, first and middle name. For example "A B" sets last name "A",
        // first name "B" and clears the middle name; from the third word on all is the middle name.
        switch (words.length) {
            case 1:
                doctor.setLastName(words[0]);
                doctor.setFirstName("");
                doctor.setMiddleName("");
                break;
            case 2:
                doctor.setLastName(words[0]);
                doctor.setFirstName(words[1]);
                doctor.setMiddleName("");
                break;
            case 3:
                doctor.setLastName(words[0]);
                doctor.setFirstName(words[1]);
                doctor.setMiddleName(words[2]);
                break;
        }
    }

    public void setEmail(String email) {
    }

    public void setCity(City city) {
        doctor.setCity(city);
    }

    public void setWorkplace(String workplace) {
        doctor.setWorkplace(workplace);
    }

    public void setPhone(String phone) {
        doctor.setPhone(phone);
    }

    public void addClicked(AddDoctorFragment.AddDoctorFragmentListener listener) {
        // Validation runs against everything set so far; when it fails, nothing is sent and only
        // the validator's message is shown.
        Doctor.DoctorValidator validator = new Doctor.DoctorValidator(context, doctor);
        if (validator.isValid()) {
            doAddDoctorRequest(listener);
        } else {
            view.showErrorMessage(validator.getErrorMessage());
        }
    }

    private void doAddDoctorRequest(final AddDoctorFragment.AddDoctorFragmentListener listener) {
        view.showLoading();

        Cache cache = new Cache(preferences);
        // Reads the user held in the cache so its access token can go with the request.
        final User user = cache.getUser();
        final PostDoctorRequest request = new PostDoctorRequest(context, user.getAccessToken(), doctor, new ResponseCallback<Doctor>() {
            @Override
            public void onSuccess(Doctor doctor) {
                view.hideLoading();
                // The listener receives the doctor the server returned, not the local object; with
                // no listener the result is dropped once the loader hides.
                if (listener != null) {
                    listener.onAddDoctor(doctor);
                }
            }

            @Override
            public void onFailure(int status) {
                view.hideLoading();
                // status 0 means there is no connection
                if (status == 0) {
                    view.showErrorMessage(context.getString(R.string.no_internet));
                } else {
                    view.showErrorMessage(context.getString(R.string.server_error));
                }
            }

            @Override
            public void onFailure(int status, String message) { }
        });
        request.execute();
    }


    public interface View {
        void showLoading();
        void hideLoading();
        void showErrorMessage(String message);
    }
}
