package com.app.aknekutan.exceptions;

/**
 * Thrown when a code is checked before the server has answered the request that sends it.
 */
public class VerificationCodeNullResultException extends Exception {
}
