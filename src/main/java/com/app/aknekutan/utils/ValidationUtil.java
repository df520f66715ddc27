/*
 * Checks addresses against Android's EMAIL_ADDRESS pattern; null gives false instead of throwing.
 */
package com.app.aknekutan.utils;

import android.util.Patterns;

public class ValidationUtil {

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
