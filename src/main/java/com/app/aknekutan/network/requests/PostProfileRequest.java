/*
 * Sends a user's profile fields as a POST form and hands back the Profile that Gson reads from the
 * reply. Optional fields are left out of the form rather than sent empty. Every callback call is
 * guarded, so with a null callback the request still runs and its result is only logged. Failures
 * pass on the status code alone, with no message text.
 */
package com.app.aknekutan.network.requests;

import android.content.Context;

import com.app.aknekutan.models.Profile;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.RestClient;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

import timber.log.Timber;

public class PostProfileRequest extends BaseAuthorizedRequest {
    private static final String URL = "/api/profile?access-token=";
    /**
     * Holds the same token that is passed to super; execute builds its URL from this field.
     */
    private String accessToken;
    private RequestParams params;
    private ResponseCallback<Profile> callback;

    public PostProfileRequest(Context context, String accessToken, Profile profile,
                              ResponseCallback<Profile> callback) {
        super(context, accessToken);
        this.accessToken = accessToken;
        params = new RequestParams();
        params.put("lastname", profile.getLastName());
        params.put("firstname", profile.getFirstName());
        params.put("middlename", profile.getMiddleName());
        params.put("gender_id", profile.getGenderId());
        params.put("weight", profile.getWeight());
        params.put("age", profile.getAge());
        params.put("doctor_id", profile.getDoctorId());
        // An empty phone is left out of the form; getPhone must not return null, because isEmpty
        // is called on its result directly.
        if (!profile.getPhone().isEmpty()) {
            params.put("phone", profile.getPhone());
        }

        // Severity is sent only when it is set and its id is non-zero, so id 0 acts as "not
        // chosen".
        if (profile.getSeverity() != null && profile.getSeverity().getId() != 0) {
            params.put("disease_severity_id", profile.getSeverity().getId());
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
        Timber.d("create profile: %s", response);
        if (callback != null) {
            // No body "status" check happens here, unlike the photo request; any reply that
            // reaches this hook is mapped straight onto Profile.
            Profile newProfile = new Gson().fromJson(response.toString(), Profile.class);
            callback.onSuccess(newProfile);
        }
    }

    @Override
    protected void onFailure(int statusCode, JSONObject response) {
        super.onFailure(statusCode, response);
        Timber.e("create profile: %s", response);
        if (callback != null) {
            callback.onFailure(statusCode);
        }
    }
}
