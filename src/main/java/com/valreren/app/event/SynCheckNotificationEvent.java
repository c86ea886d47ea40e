package com.valreren.app.event;

/**
 * Result of a notification check: the number of new notifications.
 */
public class SynCheckNotificationEvent {

    private final int nbNotifications;

    public SynCheckNotificationEvent(int nbNotifications) {
        this.nbNotifications = nbNotifications;
    }

    public int getNbNotifications() {
        return nbNotifications;
    }
}
