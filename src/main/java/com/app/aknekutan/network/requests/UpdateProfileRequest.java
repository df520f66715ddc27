/*
 * Sends a user's edited profile to the server with an HTTP PUT and hands back the profile the
 * server returns. The constructor copies the Profile's fields into form parameters. execute()
 * appends the access token to the URL query and passes the inherited responseHandler to
 * RestClient. Replies arrive through the onSuccess and onFailure hooks overridden from
 * BaseAuthorizedRequest, and each hook calls the base version first before informing the callback.
 */
package com.app.aknekutan.network.requests;

import android.content.Context;

import com.app.aknekutan.R;
import com.app.aknekutan.models.Profile;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.RestClient;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

import timber.log.Timber;

public class UpdateProfileRequest extends BaseAuthorizedRequest {
    private static final String URL = "/api/profile?access-token=";

    private RequestParams params;
    private ResponseCallback<Profile> callback;
    private String accessToken;

    public UpdateProfileRequest(Context context, String accessToken, Profile profile, ResponseCallback<Profile> callback) {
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
        params.put("email", profile.getEmail());
        // An empty phone is left out of the request altogether.
        if (!profile.getPhone().isEmpty()) {
            params.put("phone", profile.getPhone());
        }

        // A missing severity, or one whose id is 0, sends no disease_severity_id. An id of 3, for
        // example, is sent as 3.
        if (profile.getSeverity() != null && profile.getSeverity().getId() != 0) {
            params.put("disease_severity_id", profile.getSeverity().getId());
        }

        Timber.d("update profile params: %s", params.toString());

        this.callback = callback;
    }

    @Override
    public void execute() {
        RestClient.put(URL + accessToken, params, responseHandler);
    }

    @Override
    protected void onSuccess(int statusCode, JSONObject response) {
        super.onSuccess(statusCode, response);
        Timber.d("update profile: %s", response);

        if (callback != null) {
            Profile profile = new Gson().fromJson(response.toString(), Profile.class);
            callback.onSuccess(profile);
        }
    }

    @Override
    protected void onFailure(int statusCode, JSONObject response) {
        super.onFailure(statusCode, response);

        Timber.e("update profile: %s", response);
        // Status 0 means no HTTP reply reached the client, so the callback gets the no-internet
        // string.
        if (statusCode == 0) {
            callback.onFailure(statusCode, context.getString(R.string.no_internet));
        } else if (response != null) {
            // optString returns an empty string when the body has no "message".
            String error = response.optString("message");
            callback.onFailure(statusCode, error);
        } else {
            callback.onFailure(statusCode, context.getString(R.string.server_error));
        }
    }

}
