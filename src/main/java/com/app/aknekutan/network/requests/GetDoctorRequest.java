/*
 * Fetches one doctor by id and delivers it through a ResponseCallback. The id is appended to the
 * endpoint path when execute runs. An object reply is checked for a non-zero status before being
 * mapped to Doctor. Failures become localized no-internet or server-error messages.
 */
package com.app.aknekutan.network.requests;

import android.content.Context;

import com.app.aknekutan.R;
import com.app.aknekutan.models.Doctor;
import com.app.aknekutan.network.ResponseCallback;
import com.app.aknekutan.network.RestClient;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

import timber.log.Timber;

public class GetDoctorRequest extends BaseAuthorizedRequest
{
	/**
	 * Ends with a slash so execute can append the id directly; id 42 gives /api/doctor/42.
	 */
	private static final String URL = "/api/doctor/";

	private RequestParams params;

	private Context context;

	private ResponseCallback<Doctor> callback;

	private int doctorId;

	public GetDoctorRequest(Context context, String token, int doctorId, ResponseCallback<Doctor> callback)
	{
		super(context, token);
		this.context = context;
		this.doctorId = doctorId;
		params = new RequestParams();
		// add stores the token as a string parameter under access-token.
		params.add("access-token", token);
		this.callback = callback;
	}

	@Override
	public void execute()
	{
		RestClient.get(URL + doctorId, params, responseHandler);
	}

	@Override
	protected void onSuccess(int statusCode, JSONObject response)
	{
		super.onSuccess(statusCode, response);
		Timber.d("get doctor: %s", response);
		// A missing status reads as 0 and is treated as success. In that case the whole object,
		// status key included, is mapped to Doctor by field name.
		int status = response.optInt("status");
		if (status != 0)
			callback.onFailure(status, response.optString("message"));
		else
		{
			final Gson gson = new Gson();
			final Doctor model = gson.fromJson(response.toString(), Doctor.class);
			callback.onSuccess(model);
		}
	}

	@Override
	protected void onFailure(int statusCode, JSONObject response)
	{
		super.onFailure(statusCode, response);
		Timber.e("get doctor: %s", response);
		// Code 0 means no response was received and gets the no-internet text. Every other code
		// gets the server-error text, and the body is only logged.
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
