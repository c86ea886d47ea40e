package com.valreren.app.api.exception;

/**
 * No access token could be had with the stored credentials.
 */
public class RetrieveAccessTokenException extends ApiException {

    public RetrieveAccessTokenException(String message) {
        super(message);
    }
}
