/*
 * Loads the list of disease severity entries and returns it as an ArrayList through a
 * ResponseCallback. The constructor sets the access-token parameter and execute sends the GET.
 * Success parses the JSON array, and failure forwards just the status code; neither reply is
 * logged here.
 */
package com.app.aknekutan.network.requests;

import android.content.Context;

import com.app.aknekutan.models.Severity;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.RestClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetDiseaseSeverityListRequest extends BaseAuthorizedRequest
{
	private static final String URL = "/api/severity";

	private RequestParams params = new RequestParams();
	private ResponseCallback<ArrayList<Severity>> callback;

	public GetDiseaseSeverityListRequest(Context context, String token, ResponseCallback<ArrayList<Severity>> callback)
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
		if (callback != null)
		{
			// The TypeToken asks Gson for a concrete ArrayList, which matches the callback's
			// ArrayList<Severity> type.
			final Type listType = new TypeToken<ArrayList<Severity>>() {}.getType();
			final ArrayList<Severity> model = new Gson().fromJson(response.toString(), listType);
			callback.onSuccess(model);
		}
	}

	@Override
	protected void onFailure(int statusCode, JSONObject response)
	{
		super.onFailure(statusCode, response);
		// The body is dropped, and a null callback makes both outcomes silent.
		if (callback != null)
			callback.onFailure(statusCode);
	}
}
