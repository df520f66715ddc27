/*
 * Shows the patient's doctor: create() picks the no-doctor or doctor screen from the cache, then
 * always refreshes the doctor from the server using the doctor id in the cached profile. A
 * successful fetch is cached and shown; a failed one falls back to the cached doctor if there is
 * one. Changing the doctor opens a selection screen for a result, and onChangeDoctor() repeats the
 * fetch.
 */
package com.app.aknekutan.activities.presenters;

import android.content.Context;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.activities.SelectDoctorActivity_;
import com.app.aknekutan.models.Doctor;
import com.app.aknekutan.models.User;
import com.app.aknekutan.models.presenters.Presenter;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.requests.GetDoctorRequest;
import com.app.aknekutan.utils.Cache;

public class DoctorProfileActivityPresenter implements Presenter {
    /**
     * Request code passed to startForResult when opening the doctor selection screen.
     */
    public static final int REQUEST_DOCTOR = 101;

    private Context context;
    private Cache cache;
    private View view;

    public DoctorProfileActivityPresenter(Context context, View view, Preferences_ preferences) {
        this.context = context;
        this.view = view;
        cache = new Cache(preferences);
    }

    @Override
    public void create() {
        if (cache.getDoctor() == null) {
            view.showNoDoctorScreen();
        } else {
            view.hideNoDoctorScreen();
        }
        doGetDoctorRequest();
    }

    /**
     * The doctor id is read from the cached profile at call time, so a fetch after changing doctor
     * uses whatever id the cache then holds.
     */
    private void doGetDoctorRequest() {
        view.showLoading();
        User user = cache.getUser();
        new GetDoctorRequest(context, user.getAccessToken(), cache.getProfile().getDoctorId(),
                new ResponseCallback<Doctor>() {
                    @Override
                    public void onSuccess(Doctor response) {
                        view.hideLoading();
                        cache.saveDoctor(response);
                        view.showDoctor(response);
                        view.hideNoDoctorScreen();
                    }

                    @Override
                    public void onFailure(int errorType, String message) {
                        view.hideLoading();
                        // On either kind of failure the cached doctor is shown; with none cached,
                        // the no-doctor screen chosen in create() stays and no error message
                        // appears.
                        if (cache.getDoctor() != null) {
                            view.showDoctor(cache.getDoctor());
                        }
                    }

                    @Override
                    public void onFailure(int errorType) {
                        view.hideLoading();
                        if (cache.getDoctor() != null) {
                            view.showDoctor(cache.getDoctor());
                        }
                    }
                }).execute();
    }

    public void changeDoctorClicked() {
        SelectDoctorActivity_.intent(context).shouldReturnResult(true).startForResult(REQUEST_DOCTOR);
    }

    /**
     * Refetches the doctor once the selection screen has returned.
     */
    public void onChangeDoctor() {
        doGetDoctorRequest();
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {

    }

    public interface View {
        void showLoading();

        void hideLoading();

        void showErrorMessage(String message);

        void showDoctor(Doctor doctor);

        void showNoDoctorScreen();

        void hideNoDoctorScreen();
    }
}
