/*
 * Common contract for the API request classes: a request is built fully in its constructor, and
 * calling execute sends it.
 */
package com.app.aknekutan.network.requests;

public interface Request {
    void execute();
}
