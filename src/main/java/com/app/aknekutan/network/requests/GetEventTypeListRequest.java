/*
 * Loads the list of event types and passes it to a ResponseCallback, or passes a status code with
 * an error text. The constructor fixes the access-token parameter and execute sends the GET. The
 * array reply is mapped by field name with plain Gson. The failure path chooses between a
 * no-internet text, the server's message and a generic server-error text.
 */
package com.app.aknekutan.network.requests;

import android.content.Context;

import com.app.aknekutan.R;
import com.app.aknekutan.models.EventType;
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

public class GetEventTypeListRequest extends BaseAuthorizedRequest
{
	private static final String URL = "/api/eventtype";

	private RequestParams params = new RequestParams();

	private ResponseCallback<List<EventType>> callback;

	public GetEventTypeListRequest(Context context, String token, ResponseCallback<List<EventType>> callback)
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
		Timber.d("get event type list: %s", response);
		// No custom deserializer is registered, so EventType fields must match the JSON keys by
		// name.
		final Gson gson = new Gson();
		Type listType = new TypeToken<List<EventType>>() {}.getType();
		List<EventType> model = gson.fromJson(response.toString(), listType);
		callback.onSuccess(model);
	}

	@Override
	protected void onFailure(int statusCode, JSONObject response)
	{
		super.onFailure(statusCode, response);
		Timber.e("get event type list: %s", response);
		// Status 0 is read as no connection. Otherwise the body's message is used when a body
		// exists, and the generic server-error text when it does not. A 500 with an empty body
		// object gives onFailure(500, ""), because optString returns an empty string for a missing
		// key.
		if (statusCode == 0)
		{
			// Uses the context inherited from the base class to resolve the string resource.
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
