package com.valreren.app.api.exception;

/**
 * No connection to the API host.
 */
public class FailConnectException extends ApiException {

    public FailConnectException(String message) {
        super(message);
    }
}
