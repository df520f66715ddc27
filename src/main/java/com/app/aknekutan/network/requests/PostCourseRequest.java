/*
 * Creates or updates a course through one POST endpoint, with two constructors that build
 * different parameter sets. One sends the 8 mg and 16 mg counts plus an optional manual start
 * date. The other sends an optional accumulated amount and two notification times. execute appends
 * the token to the URL, and success maps the reply to a Course with Gson's default mapping.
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

public class PostCourseRequest extends BaseAuthorizedRequest {
    private static final String URL = "/api/course?access-token=";

    private RequestParams params;
    private ResponseCallback<Course> callback;

    public PostCourseRequest(Context context, String accessToken,
                             int count8Mg, int count16Mg, Date date,
                             ResponseCallback<Course> callback) {
        super(context, accessToken);
        params = new RequestParams();
        params.put("count_8mg", count8Mg);
        params.put("count_16mg", count16Mg);
        if (date != null) {
            // A null date leaves out date_start_manual; otherwise milliseconds become seconds,
            // e.g. 5000 ms becomes 5.
            params.put("date_start_manual", date.getTime() / 1000);
        }
        this.callback = callback;
    }

    public PostCourseRequest(Context context, String accessToken, String count,
                             String time1, String time2,
                             ResponseCallback<Course> callback) {
        super(context, accessToken);
        params = new RequestParams();
        // count must be non-null, and when it is non-empty it must parse as a float; otherwise the
        // constructor throws. For example "2.5" is sent as 2.5.
        if (!count.equals("")) {
            params.put("accumulated_manual", Float.valueOf(count));
        }
        // Any text without a colon is sent as an empty string, e.g. "930" becomes "" while "09:30"
        // is kept; notify1 is always present in the request.
        if (time1.contains(":")) {
            params.put("notify1", time1);
        } else {
            params.put("notify1", "");
        }
        // Same rule for the second time: notify2 is always sent, either as given or empty.
        if (time2.contains(":")) {
            params.put("notify2", time2);
        } else {
            params.put("notify2", "");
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
        Timber.d("create course: %s", response);
        // With no callback the reply is logged but not parsed.
        if (callback != null) {
            Gson gson = new Gson();
            Course course = gson.fromJson(response.toString(), Course.class);
            callback.onSuccess(course);
        }
    }

    @Override
    protected void onFailure(int statusCode, JSONObject errorResponse) {
        super.onFailure(statusCode, errorResponse);
        Timber.e("create course: %s", errorResponse);
        if (statusCode == 0) {
            callback.onFailure(statusCode, context.getString(R.string.no_internet));
        } else if (errorResponse != null) {
            String message = errorResponse.optString("message");
            callback.onFailure(statusCode, message);
        } else {
            callback.onFailure(statusCode, context.getString(R.string.server_error));
        }
    }
}
