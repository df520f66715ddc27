/*
 * Receives the result of a request, or its status and error text.
 */
package com.app.aknekutan.network;

public interface ResponseCallback<T> {

    void onSuccess(T response);

    void onFailure(int statusCode, String message);

    void onFailure(int statusCode);

}
