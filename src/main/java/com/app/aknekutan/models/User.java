package com.app.aknekutan.models;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in account as the login and registration answers give it; cached as JSON.
 */
public class User {

    private int id;

    private String email;

    @SerializedName("access_token")
    private String accessToken;

    public int getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
