package com.app.aknekutan;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Looper;

import com.app.aknekutan.database.DatabaseHelper;
import com.app.aknekutan.models.Profile;
import com.app.aknekutan.models.User;
import com.app.aknekutan.utils.Cache;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.joda.time.DateTime;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * One replacement server for the test JVM: started on a free loopback port the first time it is
 * asked for, with the app pointed at it, and cleared by reset() before each test.
 */
public final class TestBackend {

    private static BackendServer server;

    private TestBackend() {
    }

    public static synchronized BackendServer server() {
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("aknekutan.server", server.baseUrl());
        }
        return server;
    }

    /**
     * Also closes the app's database helper, a static singleton that would otherwise carry the
     * previous test's local rows.
     */
    public static void reset() {
        server().reset();
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).close();
    }

    /**
     * Runs the main looper until the condition holds; the app's requests are answered on other
     * threads and their callbacks posted to the main looper.
     */
    public static void idleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("condition not met in time");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Opens the date picker of the field, picks the date and presses OK. */
    public static void pickDate(Activity activity, int field, DateTime date) {
        activity.findViewById(field).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Calls the server's API directly, with form parameters given as name, value pairs, and
     * returns the JSON it answers (for a 2xx or an error).
     */
    public static JsonElement call(String method, String path, String token, String... form) {
        try {
            String url = server().baseUrl() + path + (token == null ? "" : (path.contains("?") ? "&" : "?") + "access-token=" + token);
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            if (form.length > 0) {
                StringBuilder body = new StringBuilder();
                for (int i = 0; i < form.length; i += 2) {
                    body.append(i == 0 ? "" : "&").append(URLEncoder.encode(form[i], "UTF-8"))
                            .append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
                }
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            InputStream in = connection.getResponseCode() < 300 ? connection.getInputStream() : connection.getErrorStream();
            try (InputStream body = in) {
                return JsonParser.parseString(new String(body.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Registers an account on the server and stores it in the app's cache as a login does;
     * returns the access token.
     */
    public static String signIn(Context context, String email, String password) {
        JsonElement user = call("POST", "/api/registration", null, "email", email, "password", password,
                "device_platform", "android", "device_token", "");
        Cache cache = new Cache(new Preferences_(context));
        cache.savePassword(password);
        cache.saveUser(new Gson().fromJson(user, User.class));
        return user.getAsJsonObject().get("access_token").getAsString();
    }

    /**
     * Creates the account's profile on the server from form parameters and caches it as a login
     * does.
     */
    public static void createProfile(Context context, String token, String... form) {
        new Cache(new Preferences_(context)).saveProfile(new Gson().fromJson(call("POST", "/api/profile", token, form), Profile.class));
    }
}
