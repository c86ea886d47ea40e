package com.valreren.app.event;

/**
 * Posted after the message threads were loaded.
 */
public class LoadMessagesThreadEvent {

    private final boolean notReadMessages;

    public LoadMessagesThreadEvent(boolean notReadMessages) {
        this.notReadMessages = notReadMessages;
    }

    public boolean hasNotReadMessages() {
        return notReadMessages;
    }
}
