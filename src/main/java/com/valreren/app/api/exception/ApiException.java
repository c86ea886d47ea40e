package com.valreren.app.api.exception;

/**
 * Failure of an API call. mustAlertUser() tells whether the message is meant for the user.
 */
public class ApiException extends Exception {

    private final boolean alertUser;

    public ApiException() {
        this(null, false);
    }

    public ApiException(String message) {
        this(message, false);
    }

    public ApiException(String message, boolean alertUser) {
        super(message);
        this.alertUser = alertUser;
    }

    public boolean mustAlertUser() {
        return alertUser;
    }
}
