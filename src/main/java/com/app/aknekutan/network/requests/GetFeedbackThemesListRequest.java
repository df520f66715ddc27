/*
 * Fetches the available feedback themes and hands them to a ResponseCallback as a list, or hands
 * back a status code with an error text. execute sends a GET with the access token. A JSON array
 * reply is logged and mapped by field name into FeedbackTheme objects. Failures are sorted into no
 * connection, a server message, or a generic server error.
 */
package com.app.aknekutan.network.requests;

import android.content.Context;

import com.app.aknekutan.R;
import com.app.aknekutan.models.FeedbackTheme;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.RestClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class GetFeedbackThemesListRequest extends BaseAuthorizedRequest
{
	private static final String URL = "/api/feedbackthemes";

	private RequestParams params = new RequestParams();

	private ResponseCallback<List<FeedbackTheme>> callback;

	public GetFeedbackThemesListRequest(Context context, String token, ResponseCallback<List<FeedbackTheme>> callback)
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

	@Override protected void onSuccess(int statusCode, JSONArray response)
	{
		super.onSuccess(statusCode, response);
		Timber.d("get feedback themes: %s", response);
		final Gson gson = new Gson();
		// The anonymous TypeToken subclass carries the List<FeedbackTheme> element type to Gson at
		// runtime.
		Type listType = new TypeToken<List<FeedbackTheme>>() {}.getType();
		List<FeedbackTheme> model = gson.fromJson(response.toString(), listType);
		// The callback is called without a null check, so callers must supply one.
		callback.onSuccess(model);
	}

	@Override
	protected void onFailure(int statusCode, JSONObject response)
	{
		super.onFailure(statusCode, response);
		Timber.e("get feedback themes: %s", response);
		// Branch order matters here. Code 0 is tested first, so a body sent with code 0 is ignored
		// in favour of the no-internet text. With a non-zero code the body's message wins, and the
		// generic text is used only when no body exists.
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
