/*
 * Fetches one page of chat messages and, when the request fails, falls back to messages saved in
 * the local cache. Success passes both the parsed Message list and the raw JSON array to the
 * nested Callback. Failure reads the cached chat JSON through Preferences_ and Cache, then passes
 * the resulting list along with the status code. Both paths parse with the same custom message
 * deserializer.
 */
package com.app.aknekutan.network.requests;

import android.content.Context;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.models.Message;
import com.app.aknekutan.network.RestClient;
import com.app.aknekutan.utils.Cache;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class GetMessageListRequest extends BaseAuthorizedRequest
{
	private static final String URL = "/api/message";

	private RequestParams params = new RequestParams();

	private Callback callback;

	public GetMessageListRequest(Context context, String token, int page, Callback callback)
	{
		super(context, token);

		params.put("access-token", token);
		// The page number is always sent; the caller chooses which page to request.
		params.put("page", page);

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
		Timber.d("get message list: %s", response);
		final Gson gson = new GsonBuilder().registerTypeAdapter(Message.class, new Message.MessageJsonDeserializer()).create();
		Type listType = new TypeToken<List<Message>>(){}.getType();
		List<Message> model = gson.fromJson(response.toString(), listType);
		// The raw array goes along with the parsed list, so the receiver also gets the JSON
		// exactly as the server sent it.
		callback.onSuccess(model, response);
	}

	@Override
	protected void onFailure(int statusCode, JSONObject response)
	{
		super.onFailure(statusCode, response);
		Timber.e("get message list: %s", response);

		//Load all messages from cache
		final Preferences_ preferences = new Preferences_(context);
		// The cache is built fresh from the context on each failure, so the fallback reflects
		// whatever chat JSON is stored at that moment.
		final Cache cache = new Cache(preferences);
		final Gson gson = new GsonBuilder().registerTypeAdapter(Message.class, new Message.MessageJsonDeserializer()).create();
		final Type listType = new TypeToken<List<Message>>(){}.getType();
		// Gson returns null for a null or empty cached string, and the next check turns that into
		// an empty list. As a result, the list passed to onFailure is not null even when nothing
		// is cached.
		List<Message> messages = gson.fromJson(cache.getChatJson(), listType);
		if (messages == null)
			messages = new ArrayList<>();

		callback.onFailure(statusCode, messages);
	}

	/**
	 * A message-specific callback. Unlike ResponseCallback, its failure method carries the cached
	 * messages instead of an error text, and its success method carries the raw JSON array as
	 * well.
	 */
	public interface Callback
	{
		void onSuccess(List<Message> messages, JSONArray messagesJson);

		void onFailure(int statusCode, List<Message> messages);
	}
}
