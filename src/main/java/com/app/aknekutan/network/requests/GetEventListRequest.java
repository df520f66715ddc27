/*
 * Loads the event list and returns it as Event objects through a ResponseCallback, turning
 * failures into readable text. execute sends a GET carrying the access token. An array reply goes
 * through the custom event deserializer. An error reply picks its message by status code and by
 * whether a body arrived.
 */
package com.app.aknekutan.network.requests;

import android.content.Context;

import com.app.aknekutan.R;
import com.app.aknekutan.models.Event;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.RestClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class GetEventListRequest extends BaseAuthorizedRequest
{
	private static final String URL = "/api/event";

	private RequestParams params = new RequestParams();

	private ResponseCallback<List<Event>> callback;

	public GetEventListRequest(Context context, String token, ResponseCallback<List<Event>> callback)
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
		Timber.d("get event list: %s", response);
		// EventJsonDeserializer decides how each array element becomes an Event.
		final Gson gson = new GsonBuilder().registerTypeAdapter(Event.class, new Event.EventJsonDeserializer()).create();
		// The TypeToken keeps the List<Event> element type that erasure would drop.
		Type listType = new TypeToken<List<Event>>(){}.getType();
		List<Event> model = gson.fromJson(response.toString(), listType);
		callback.onSuccess(model);
	}

	@Override
	protected void onFailure(int statusCode, JSONObject response)
	{
		super.onFailure(statusCode, response);
		Timber.e("get event list: %s", response);
		// There are three cases: code 0 gives the no-internet string, a body gives its message
		// field (an empty string if that key is absent), and no body gives the server-error
		// string. A 404 with {"message":"Not found"} yields onFailure(404, "Not found").
		if (statusCode == 0)
		{
			// This context is inherited from the base class, since this class declares no field of
			// that name.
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
