package com.valreren.app.api.exception;

/**
 * The API refused the access token (HTTP 401).
 */
public class NotAuthorizedException extends ApiException {

    public NotAuthorizedException(String message) {
        super(message);
    }
}
