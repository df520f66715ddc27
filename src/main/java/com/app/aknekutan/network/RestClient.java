package com.app.aknekutan.network;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import timber.log.Timber;

/**
 * Static wrapper over one shared AsyncHttpClient. Every relative URL is appended to BASE_URL.
 */
public class RestClient {

    private static final String TAG = "RestClient";

    private static final String REAL_SERVER = "https://cabinet.example";
    private static final String TEST_SERVER = "https://test-server.example";
    // The system property "aknekutan.server" points the app at another server, e.g. a local one.
    public static final String BASE_URL = System.getProperty("aknekutan.server", REAL_SERVER);
    // Pictures stored on the portal; the same property points them at that server too.
    public static final String PORTAL_URL = System.getProperty("aknekutan.server", "https://portal.example");

    private static AsyncHttpClient client = new AsyncHttpClient();

    static {
        new RestClient();
    }

    private RestClient() {
        // This class is not publicly instantiable
        client.setResponseTimeout(8000);
        // Timeouts are in milliseconds, so 8000 gives 8 seconds.
        client.setConnectTimeout(8000);
        client.setTimeout(8000);
        client.addHeader("app", "newandroid");
    }

    /**
     * Logs only the method and the URL without its query. Params are never logged.
     */
    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        Timber.tag(TAG).d("GET");
        Timber.tag(TAG).d("url: %s", withoutQuery(getAbsoluteUrl(url)));
        client.get(getAbsoluteUrl(url), params, responseHandler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        Timber.tag(TAG).d("POST");
        Timber.tag(TAG).d("url: %s", withoutQuery(getAbsoluteUrl(url)));
        client.post(getAbsoluteUrl(url), params, responseHandler);
    }

    public static void put(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        Timber.tag(TAG).d("PUT");
        Timber.tag(TAG).d("url: %s", withoutQuery(getAbsoluteUrl(url)));
        client.put(getAbsoluteUrl(url), params, responseHandler);
    }

    public static void delete(String url, AsyncHttpResponseHandler responseHandler) {
        Timber.tag(TAG).d("DELETE");
        Timber.tag(TAG).d("url: %s", withoutQuery(getAbsoluteUrl(url)));
        client.delete(getAbsoluteUrl(url), responseHandler);
    }

    /**
     * No separator is inserted, so relativeUrl must start with "/", for example BASE_URL +
     * "/api/course?access-token=<token>".
     */
    private static String getAbsoluteUrl(String relativeUrl) {
        return BASE_URL + relativeUrl;
    }

    // The query string carries the access token, so it is kept out of the logs
    private static String withoutQuery(String url) {
        // Everything from the first '?' is dropped, so "/api/photo/5?access-token=<token>" is
        // logged as "/api/photo/5".
        int queryStart = url.indexOf('?');
        return queryStart < 0 ? url : url.substring(0, queryStart);
    }

}
