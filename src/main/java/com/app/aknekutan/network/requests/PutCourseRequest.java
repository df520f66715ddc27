/*
 * Updates the current course with a PUT. Three constructors fill different field sets: pill stock
 * counts; stock counts plus an optional manual start time; or a manual accumulated amount with two
 * notification times. The single execute sends whatever fields were set. The reply is mapped to a
 * Course when the body status is 0 and becomes a failure with a message otherwise.
 */
package com.app.aknekutan.network.requests;

import android.content.Context;

import com.app.aknekutan.R;
import com.app.aknekutan.models.Course;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.RestClient;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.Date;

import org.json.JSONObject;

import timber.log.Timber;

public class PutCourseRequest extends BaseAuthorizedRequest {
    private static final String URL = "/api/course?access-token=";
    /**
     * Every constructor sets this field, and execute reads it to build the URL.
     */
    private String accessToken;
    private RequestParams params;
    private ResponseCallback<Course> callback;

    public PutCourseRequest(Context context, String accessToken,
                            int stock8mg, int stock16mg, ResponseCallback<Course> callback) {
        super(context, accessToken);
        this.accessToken = accessToken;
        params = new RequestParams();
        params.put("count_8mg", stock8mg);
        params.put("count_16mg", stock16mg);
        this.callback = callback;
    }

    public PutCourseRequest(Context context, String accessToken,
                            int stock8mg, int stock16mg,
                            Date manualStartDateTime, ResponseCallback<Course> callback) {
        super(context, accessToken);
        this.accessToken = accessToken;
        params = new RequestParams();
        params.put("count_8mg", stock8mg);
        params.put("count_16mg", stock16mg);
        // Without a start time the form matches the first constructor's; with one, the time goes
        // out as epoch seconds, e.g. getTime() 90500 becomes 90.
        if (manualStartDateTime != null) {
            params.put("date_start_manual", manualStartDateTime.getTime() / 1000L);
        }

        this.callback = callback;
    }

    public PutCourseRequest(Context context, String accessToken, String manualStartAccumulated,
                            String drugTime1, String drugTime2, ResponseCallback<Course> callback) {
        super(context, accessToken);
        this.accessToken = accessToken;
        params = new RequestParams();
        // An empty string skips the field. Any other value must parse as a float, or Float.valueOf
        // throws NumberFormatException out of the constructor; a null argument throws
        // NullPointerException.
        if (!manualStartAccumulated.equals("")) {
            params.put("accumulated_manual", Float.valueOf(manualStartAccumulated));
        }

        // A time is kept only if it contains a colon, e.g. "08:30". Anything else, including "",
        // is sent as an empty value rather than left out of the form.
        if (drugTime1.contains(":")) {
            params.put("notify1", drugTime1);
        } else {
            params.put("notify1", "");
        }

        if (drugTime2.contains(":")) {
            params.put("notify2", drugTime2);
        } else {
            params.put("notify2", "");
        }

        this.callback = callback;
    }

    @Override
    public void execute() {
        RestClient.put(URL + accessToken, params, responseHandler);
    }

    @Override
    protected void onSuccess(int statusCode, JSONObject response) {
        super.onSuccess(statusCode, response);
        Timber.d("put course: %s", response);

        // A missing "status" reads as 0 here and therefore counts as success.
        int status = response.optInt("status");
        if (status != 0) {
            callback.onFailure(status, response.optString("message"));
            return;
        }

        // Plain Gson without a custom adapter maps the whole reply body onto Course.
        Course course = new Gson().fromJson(response.toString(), Course.class);
        callback.onSuccess(course);
    }

    @Override
    protected void onFailure(int statusCode, JSONObject response) {
        super.onFailure(statusCode, response);
        Timber.e("put course: %s", response);

        // A status code of 0 means no reply; otherwise the body's message is used if there is a
        // body, and the server-error text if not.
        if (statusCode == 0) {
            callback.onFailure(statusCode, context.getString(R.string.no_internet));
        } else if (response != null) {
            String message = response.optString("message");
            callback.onFailure(statusCode, message);
        } else {
            callback.onFailure(statusCode, context.getString(R.string.server_error));
        }
    }
}
