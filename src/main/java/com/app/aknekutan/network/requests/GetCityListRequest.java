/*
 * Requests one page of cities, optionally filtered by title, and delivers either the parsed list
 * or the failure code through a ResponseCallback. Query parameters are fixed in the constructor
 * and execute issues the GET. Both reply overrides skip the callback when it is null.
 */
package com.app.aknekutan.network.requests;

import android.content.Context;

import com.app.aknekutan.models.City;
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

public class GetCityListRequest extends BaseAuthorizedRequest
{
	private static final String URL = "/api/city";

	/**
	 * Created at field initialisation, so it exists before the constructor body adds to it.
	 */
	private RequestParams params = new RequestParams();

	private ResponseCallback<List<City>> callback;

	public GetCityListRequest(Context context, String token, int page, String search, ResponseCallback<List<City>> callback)
	{
		super(context, token);

		params.put("access-token", token);
		// The title filter is left out for a null or empty search. Page 2 with search "Ab" sends
		// access-token, filter[title]=Ab and page=2, while search "" sends only access-token and
		// page=2.
		if (search != null && !search.isEmpty())
			params.put("filter[title]", search);
		params.put("page", page);

		this.callback = callback;
	}

	@Override
	public void execute()
	{
		RestClient.get(URL, params, responseHandler);
	}

	@Override
	protected void onSuccess(int statusCode, JSONArray response)
	{
		super.onSuccess(statusCode, response);
		Timber.d("city list: %s", response);
		if (callback != null)
		{
			// Plain Gson maps each array element to City by field name, and the TypeToken supplies
			// the List<City> element type.
			final Gson gson = new Gson();
			final Type listType = new TypeToken<List<City>>() {}.getType();
			final List<City> model = gson.fromJson(response.toString(), listType);
			callback.onSuccess(model);
		}
	}

	@Override
	protected void onFailure(int statusCode, JSONObject response)
	{
		super.onFailure(statusCode, response);
		Timber.e("city list: %s", response);
		// Only the status code is passed on; the response body is just logged.
		if (callback != null)
			callback.onFailure(statusCode);
	}
}
