/*
 * Asks the message endpoint for a count of unread messages rather than the list, and reports it as
 * an Integer through a ResponseCallback. The counter parameter turns the request into the count
 * form. The count field of the object reply becomes the result. Failures map to localized or
 * server-supplied text.
 */
package com.app.aknekutan.network.requests;

import android.content.Context;

import com.app.aknekutan.R;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.RestClient;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

import timber.log.Timber;

public class GetNotReadMessagesCountRequest extends BaseAuthorizedRequest
{
	private static final String URL = "/api/message";

	private RequestParams params = new RequestParams();

	private ResponseCallback<Integer> callback;

	public GetNotReadMessagesCountRequest(Context context, String token, ResponseCallback<Integer> callback)
	{
		super(context, token);
		params.put("access-token", token);
		// The URL is the same one the message list uses; this flag is what sets the count request
		// apart.
		params.put("counter", 1);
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
		Timber.d("get not read messages count: %s", response);
		// optInt returns 0 when count is missing or not numeric, so a reply without it reads as
		// zero unread messages. The int is autoboxed to Integer for the callback.
		int model = response.optInt("count");
		callback.onSuccess(model);
	}

	@Override
	protected void onFailure(int statusCode, JSONObject response)
	{
		super.onFailure(statusCode, response);
		Timber.e("get not read messages count: %s", response);
		// Code 0 gives the no-internet text, a body gives its message, and any other case gets the
		// server-error text.
		if (statusCode == 0)
		{
			callback.onFailure(statusCode, context.getString(R.string.no_internet));
		}
		else if (response != null)
		{
			String error = response.optString("message");
			callback.onFailure(statusCode, error);
		}
		else
		{
			callback.onFailure(statusCode, context.getString(R.string.server_error));
		}
	}
}
