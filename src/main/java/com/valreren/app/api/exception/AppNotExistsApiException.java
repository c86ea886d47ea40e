package com.valreren.app.api.exception;

/**
 * The app name or code is unknown to the server.
 */
public class AppNotExistsApiException extends ApiException {

    public AppNotExistsApiException() {
        super("app not exists");
    }
}
