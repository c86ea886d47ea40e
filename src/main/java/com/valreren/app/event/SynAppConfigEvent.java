package com.valreren.app.event;

import com.valreren.app.model.App;

/**
 * The app configuration was created or changed.
 */
public class SynAppConfigEvent {

    private final App app;

    public SynAppConfigEvent(App app) {
        this.app = app;
    }

    public App getApp() {
        return app;
    }
}
