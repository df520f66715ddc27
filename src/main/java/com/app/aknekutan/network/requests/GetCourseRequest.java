/*
 * Fetches a single course object and hands it to a ResponseCallback as a Course, or hands back the
 * status and the server message on failure. execute sends the GET, and the overrides parse or
 * report the reply. Both overrides do nothing when no callback was given.
 */
package com.app.aknekutan.network.requests;

import android.content.Context;

import com.app.aknekutan.models.Course;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.RestClient;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

import timber.log.Timber;

public class GetCourseRequest extends BaseAuthorizedRequest
{
	private static final String URL = "/api/course";

	private RequestParams params = new RequestParams();

	private ResponseCallback<Course> callback;

	public GetCourseRequest(Context context, String token, ResponseCallback<Course> callback)
	{
		super(context, token);
		params.put("access-token", token);
		this.callback = callback;
	}

	@Override
	public void execute()
	{
		RestClient.get(URL, params, responseHandler);
	}

	@Override
	protected void onSuccess(int statusCode, JSONObject response)
	{
		super.onSuccess(statusCode, response);
		Timber.d("get course: %s", response);
		if (callback != null)
		{
			final Gson gson = new Gson();
			// The whole object is mapped by field name with plain Gson; no status field is checked
			// first.
			final Course model = gson.fromJson(response.toString(), Course.class);
			callback.onSuccess(model);
		}
	}

	@Override
	protected void onFailure(int statusCode, JSONObject response)
	{
		super.onFailure(statusCode, response);
		Timber.e("get course: %s", response);
		if (callback != null)
		{
			// A failure can arrive without a body, in which case the message falls back to an
			// empty string. optString also gives an empty string when the body has no message key.
			if (response != null)
				callback.onFailure(statusCode, response.optString("message"));
			else
				callback.onFailure(statusCode, "");
		}
	}
}
