package com.app.aknekutan.network.requests;

import android.content.Context;

import com.app.aknekutan.models.Doctor;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.RestClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * Adds a doctor by POSTing name fields plus optional city, workplace and phone. The token is
 * appended to the URL. The reply is parsed with Doctor's own deserializer and passed to the
 * callback. Failure reports the status code alone, and both callback paths allow a null callback.
 */
public class PostDoctorRequest extends BaseAuthorizedRequest {
    private static final String URL = "/api/doctor?access-token=";

    /**
     * This field hides the inherited accessToken; it holds the same value passed to super, and
     * execute reads this one.
     */
    private String accessToken;
    private RequestParams params;
    private ResponseCallback<Doctor> callback;

    public PostDoctorRequest(Context context, String accessToken, Doctor doctor,
                             ResponseCallback<Doctor> callback) {
        super(context, accessToken);
        this.accessToken = accessToken;
        params = new RequestParams();
        params.put("firstname", doctor.getFirstName());
        params.put("lastname", doctor.getLastName());
        params.put("middlename", doctor.getMiddleName());
        if (doctor.getCity() != null) {
            params.put("city", doctor.getCity());
            // A city id of 0 is treated as unset, so city_id is sent only for a real id.
            if (doctor.getCity().getId() != 0) {
                params.put("city_id", doctor.getCity().getId());
            }
        }
        // Only the first workplace's title is sent; any further workplaces in the list are
        // ignored.
        if (doctor.getWorkplaces() != null && doctor.getWorkplaces().size() != 0) {
            Timber.d("ADDED WORKPLACE IS: %s", doctor.getWorkplaces().get(0).getTitle());
            params.put("work", doctor.getWorkplaces().get(0).getTitle());
        }
        // Phone is left out when null or empty, so an empty phone is never posted.
        if (doctor.getPhone() != null && !doctor.getPhone().isEmpty()) {
            params.put("phone", doctor.getPhone());
        }
        this.callback = callback;
    }

    @Override
    public void execute() {
        RestClient.post(URL + accessToken, params, responseHandler);
    }

    @Override
    protected void onSuccess(int statusCode, JSONObject response) {
        super.onSuccess(statusCode, response);
        Timber.d("add doctor: %s", response);
        if (callback != null) {
            Gson gson = new GsonBuilder().registerTypeAdapter(Doctor.class,
                    new Doctor.DoctorJsonDeserializer())
                    .create();
            Doctor doctor = gson.fromJson(response.toString(), Doctor.class);
            callback.onSuccess(doctor);
        }
    }

    @Override
    protected void onFailure(int statusCode, JSONObject errorResponse) {
        super.onFailure(statusCode, errorResponse);
        Timber.e("add doctor: %s", errorResponse);
        if (callback != null) {
            // No message is passed, so the caller has only the status code.
            callback.onFailure(statusCode);
        }
    }
}
