/*
 * Base for requests that carry the user's access token. Its single JsonHttpResponseHandler turns
 * loopj's callbacks into onSuccess or onFailure calls, chosen by whether the body is a JSON object
 * or an array. Every failure is reduced to a status plus a JSONObject or null. Subclasses build
 * their URL, pass responseHandler to RestClient in execute, and override only the body shape they
 * expect. They call super.onFailure first, so logout or the timeout toast happens before their own
 * callback runs.
 */
package com.app.aknekutan.network.requests;

import android.content.Context;
import android.widget.Toast;

import com.app.aknekutan.Preferences_;
import com.app.aknekutan.R;
import com.app.aknekutan.fragments.SettingsFragment;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseAuthorizedRequest implements Request {

    protected Context context;
    protected String accessToken;
    /**
     * One handler per request instance, which subclasses pass to RestClient. A failure whose body
     * is not a JSON object (plain text, HTML or a JSON array) is forwarded with a null response.
     */
    protected JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            // Overloading on the body type picks which subclass hook runs. A subclass that
            // overrides only the array variant never hears about an object success.
            BaseAuthorizedRequest.this.onSuccess(statusCode, response);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
            super.onSuccess(statusCode, headers, response);
            BaseAuthorizedRequest.this.onSuccess(statusCode, response);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
            super.onFailure(statusCode, headers, throwable, response);
            BaseAuthorizedRequest.this.onFailure(statusCode, response);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray response) {
            super.onFailure(statusCode, headers, throwable, response);
            BaseAuthorizedRequest.this.onFailure(statusCode, (JSONObject) null);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            BaseAuthorizedRequest.this.onFailure(statusCode, (JSONObject) null);
        }

    };

    public BaseAuthorizedRequest(Context context, String accessToken) {
        this.context = context;
        this.accessToken = accessToken;
    }

    /**
     * The default success hooks do nothing, so a success whose body has the other shape is dropped
     * silently.
     */
    protected void onSuccess(int statusCode, JSONObject response) {

    }

    protected void onSuccess(int statusCode, JSONArray response) {

    }

    /**
     * A 401 logs the user out through SettingsFragment with a freshly made Preferences_. A 408
     * shows a long timeout toast. Any other status has no side effect here.
     */
    protected void onFailure(int statusCode, JSONObject response) {
        if (statusCode == 401) {
            Preferences_ preferences = new Preferences_(context);
            SettingsFragment.logOut(context, preferences);
        } else if (statusCode == 408) {
            Toast.makeText(context, R.string.message_connection_timeout, Toast.LENGTH_LONG).show();
        }
    }

}
