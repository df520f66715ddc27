/*
 * Fetches the list of analyses for an access token and reports the result to a ResponseCallback.
 * The constructor builds the query once, and execute sends it as a GET with the inherited
 * responseHandler. The onSuccess and onFailure overrides turn the reply into callback calls. An
 * array reply is parsed into Analysis objects with a custom deserializer, an object reply is read
 * as a status envelope, and failures become localized messages.
 */
package com.app.aknekutan.network.requests;

import android.content.Context;

import com.app.aknekutan.R;
import com.app.aknekutan.models.Analysis;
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

public class GetAnalysisListRequest extends BaseAuthorizedRequest
{
	private static final String URL = "/api/analysis";

	private RequestParams params;

	/**
	 * Kept so onFailure can look up localized error strings.
	 */
	private Context context;

	private ResponseCallback<List<Analysis>> callback;

	public GetAnalysisListRequest(Context context, String token, ResponseCallback<List<Analysis>> callback)
	{
		super(context, token);
		this.context = context;
		// The token goes into the query as access-token as well as being passed to the superclass.
		params = new RequestParams();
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
		Timber.d("get analysis list: %s", response);
		// optInt yields 0 when status is absent, so an object without it counts as success. For
		// {"status":3,"message":"x"} the callback gets onFailure(3, "x"), while a status of 0
		// leads to no callback call from this method.
		int status = response.optInt("status");
		if (status != 0)
			callback.onFailure(status, response.optString("message"));

	}

	@Override protected void onSuccess(int statusCode, JSONArray response)
	{
		super.onSuccess(statusCode, response);
		Timber.d("get analysis list: %s", response);
		// The registered AnalysisJsonDeserializer decides how each array element becomes an
		// Analysis, in place of Gson's field-by-name mapping.
		final Gson gson = new GsonBuilder().registerTypeAdapter(Analysis.class, new Analysis.AnalysisJsonDeserializer()).create();
		// The anonymous TypeToken subclass keeps the generic List<Analysis> type, which erasure
		// would otherwise lose.
		Type listType = new TypeToken<List<Analysis>>(){}.getType();
		List<Analysis> model = gson.fromJson(response.toString(), listType);
		callback.onSuccess(model);
	}

	@Override protected void onFailure(int statusCode, JSONObject response)
	{
		super.onFailure(statusCode, response);
		Timber.e("get analysis list: %s", response);
		// Status code 0 is taken as no connection and gets the no-internet text; any other code,
		// whatever the body, gets the generic server-error text.
		if (statusCode == 0)
		{
			callback.onFailure(statusCode, context.getString(R.string.no_internet));
		}
		else
		{
			callback.onFailure(statusCode, context.getString(R.string.server_error));
		}
	}
}
