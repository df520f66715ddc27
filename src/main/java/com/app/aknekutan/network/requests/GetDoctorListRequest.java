/*
 * Fetches the doctor list and hands it to a ResponseCallback as Doctor objects, or hands back the
 * failure status code. execute sends a GET carrying only the access token. The array reply is
 * logged and parsed with the custom doctor deserializer. A null callback reduces both outcomes to
 * logging.
 */
package com.app.aknekutan.network.requests;

import android.content.Context;

import com.app.aknekutan.models.Doctor;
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

public class GetDoctorListRequest extends BaseAuthorizedRequest
{
	private static final String URL = "/api/doctor";

	private RequestParams params = new RequestParams();

	private ResponseCallback<List<Doctor>> callback;

	public GetDoctorListRequest(Context context, String token, ResponseCallback<List<Doctor>> callback)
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
	protected void onSuccess(int statusCode, JSONArray response)
	{
		super.onSuccess(statusCode, response);
		Timber.d("doctor list: %s", response);
		if (callback != null)
		{
			// Doctor.DoctorJsonDeserializer is applied to every array element. GetDoctorRequest
			// parses a single doctor with plain Gson instead, so the two paths can map fields
			// differently.
			final Gson gson = new GsonBuilder().registerTypeAdapter(Doctor.class, new Doctor.DoctorJsonDeserializer()).create();
			final Type listType = new TypeToken<List<Doctor>>() {}.getType();
			final List<Doctor> model = gson.fromJson(response.toString(), listType);
			callback.onSuccess(model);
		}
	}

	@Override
	protected void onFailure(int statusCode, JSONObject response)
	{
		super.onFailure(statusCode, response);
		Timber.e("doctor list: %s", response);
		// Only the code is reported; the error body appears only in the log.
		if (callback != null)
			callback.onFailure(statusCode);
	}
}
