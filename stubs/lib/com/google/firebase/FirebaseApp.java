// Stand-in for com.google.firebase.FirebaseApp (Firebase SDK, not buildable here): keeps the
// application context of each initialised app by name (the options are not needed here).
package com.google.firebase;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class FirebaseApp {
    private static final Map<String, FirebaseApp> apps = new HashMap<>();
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    /** Registers the app under the name ("[DEFAULT]" is the one getInstance() returns). */
    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options, String name) {
        FirebaseApp app = new FirebaseApp(context.getApplicationContext());
        apps.put(name, app);
        return app;
    }

    public static synchronized FirebaseApp getInstance() {
        FirebaseApp app = apps.get("[DEFAULT]");
        if (app == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized");
        }
        return app;
    }

    public Context getApplicationContext() {
        return context;
    }
}
