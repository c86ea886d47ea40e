package com.valreren.app.event;

/**
 * Posted when an API call cannot reach its host.
 */
public class FailApiConnectEvent {

    private final String message;

    public FailApiConnectEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
