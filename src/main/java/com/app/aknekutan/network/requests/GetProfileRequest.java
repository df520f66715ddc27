/*
 * Fetches the profile for the access token and delivers it as a Profile through a
 * ResponseCallback, or delivers only the status code on failure. execute sends the GET, and the
 * object reply is mapped by field name with plain Gson. A null callback reduces both outcomes to
 * logging.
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

public class GetProfileRequest extends BaseAuthorizedRequest
{
	private static final String URL = "/api/profile";

	private RequestParams params = new RequestParams();

	private ResponseCallback<Profile> callback;

	public GetProfileRequest(Context context, String token, ResponseCallback<Profile> callback)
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

	@Override protected void onSuccess(int statusCode, JSONObject response)
	{
		super.onSuccess(statusCode, response);
		Timber.d("get profile: %s", response);
		if (callback != null)
		{
			final Gson gson = new Gson();
			// Any object body is mapped into a Profile; no status field is read first.
			final Profile model = gson.fromJson(response.toString(), Profile.class);
			callback.onSuccess(model);
		}
	}

	@Override
	protected void onFailure(int statusCode, JSONObject response)
	{
		super.onFailure(statusCode, response);
		Timber.e("get profile: %s", response);
		// The error body is logged but not passed on to the callback.
		if (callback != null)
			callback.onFailure(statusCode);
	}
}
