/*
 * Pairs an integer status code with a message. getMessage returns the constructor's message, and
 * isForbidden is true only when the code is 403.
 */
package me.didit.sdk.core.network;

public final class ApiException extends Exception {

    private final int statusCode;
    private final String message;

    public ApiException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
        this.message = message;
    }

    @Override
    public String getMessage() {
        return this.message;
    }

    public final int getStatusCode() {
        return this.statusCode;
    }

    public final boolean isForbidden() {
        return this.statusCode == 403;
    }
}
