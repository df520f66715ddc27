/*
 * Loads the photo list for the token and returns it as Photo objects through a ResponseCallback.
 * execute sends a GET with the access-token parameter. The array reply is parsed with the custom
 * photo deserializer. An error reply becomes one of three texts, depending on the status code and
 * whether a body arrived.
 */
package com.app.aknekutan.network.requests;

import android.content.Context;

import com.app.aknekutan.R;
import com.app.aknekutan.models.Photo;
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

public class GetPhotoListRequest extends BaseAuthorizedRequest
{
	private static final String URL = "/api/photo";

	private RequestParams params = new RequestParams();

	private ResponseCallback<List<Photo>> callback;

	public GetPhotoListRequest(Context context, String token, ResponseCallback<List<Photo>> callback)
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
		Timber.d("get photo list: %s", response);
		// PhotoJsonDeserializer governs how each element becomes a Photo, in place of Gson's
		// field-by-name mapping.
		final Gson gson = new GsonBuilder().registerTypeAdapter(Photo.class, new Photo.PhotoJsonDeserializer()).create();
		Type listType = new TypeToken<List<Photo>>(){}.getType();
		List<Photo> model = gson.fromJson(response.toString(), listType);
		// Called without a null check, so the callback must be non-null.
		callback.onSuccess(model);
	}

	@Override
	protected void onFailure(int statusCode, JSONObject response)
	{
		super.onFailure(statusCode, response);
		Timber.e("get photo list: %s", response);
		// For code 0 the no-internet string is used even if a body exists. A 403 with
		// {"message":"Denied"} gives onFailure(403, "Denied"), and a 502 with no body gives the
		// server-error string.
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
