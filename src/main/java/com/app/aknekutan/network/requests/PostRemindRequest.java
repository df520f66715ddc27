/*
 * Asks the server to postpone a course notification, identified by a course id and a position.
 * Both values travel in the query string, and the form body is empty. The caller learns only
 * success (always true) or the failing status code.
 */
package com.app.aknekutan.network.requests;

import android.content.Context;

import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.RestClient;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

import timber.log.Timber;

public class PostRemindRequest extends BaseAuthorizedRequest {
    private static final String URL = "/api/course/postponenotification?access-token=";
    /**
     * These pieces are appended after the token, e.g. token t, course 7 and pos 2 give
     * "/api/course/postponenotification?access-token=t&courseId=7&pos=2".
     */
    private static final String URL_COURSE_ID = "&courseId=";
    private static final String URL_COURSE_POS = "&pos=";
    private String accessToken;
    private String courseId;
    private String coursePos;
    private ResponseCallback<Boolean> callback;

    public PostRemindRequest(Context context, String accessToken, String courseId,
                             String coursePos, ResponseCallback<Boolean> callback) {
        super(context, accessToken);
        this.accessToken = accessToken;
        this.courseId = courseId;
        this.coursePos = coursePos;
        this.callback = callback;
    }

    @Override
    public void execute() {
        // The values are concatenated without escaping, so courseId and coursePos must already be
        // URL-safe.
        RestClient.post(URL + accessToken + URL_COURSE_ID + courseId + URL_COURSE_POS + coursePos,
                        new RequestParams(), responseHandler);
    }

    @Override
    protected void onSuccess(int statusCode, JSONObject response) {
        super.onSuccess(statusCode, response);
        Timber.d("post remind: %s", response);
        if (callback != null) {
            // The reply body isn't inspected; reaching this hook is reported as success on its
            // own.
            callback.onSuccess(true);
        }
    }

    @Override
    protected void onFailure(int statusCode, JSONObject response) {
        super.onFailure(statusCode, response);
        Timber.e("post remind: %s", response);
        if (callback != null) {
            callback.onFailure(statusCode);
        }
    }
}
