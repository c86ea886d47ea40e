/*
 * Application subclass that sets up app-wide services once per process and tracks whether any
 * activity is on screen. onCreate takes the shared context first, because every later step reads
 * from it: Firebase is built from its config strings, crash reporting starts only when the debug
 * config is false, the API token is deleted, and the config's debug flag is written into stored
 * preferences. It also records the startup locale. Activities are expected to call activityResumed
 * and activityPaused so the static visibility flag and timestamp stay current, and the static bus
 * is shared by all callers.
 */
package com.valreren.app.application;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.crashlytics.android.Crashlytics;
import com.valreren.app.application.config.AppPreferences;
import com.valreren.app.model.AppEvent;
import com.valreren.app.utils.Tools;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import io.fabric.sdk.android.Fabric;

import java.io.InputStream;
import java.util.Date;

public class ValrerenApplication extends Application {


    private static boolean activityVisible = false;
    /**
     * Milliseconds since the epoch, first set when the class loads, so before any activity resumes
     * it holds class-load time rather than zero.
     */
    private static Long lastActivityVisibleTimeStamp = new Date().getTime();

    public static MainThreadBus bus = new MainThreadBus();

    protected ValrerenContext valrerenContext = null;

    @Override
    public void onCreate() {
        Tools.logMessage("INIT APPLICATION");

        super.onCreate();

        // Initialize the context
        this.valrerenContext = ValrerenContext.getInstance(this);

        // Initialize Firebase
        FirebaseOptions options =
                new FirebaseOptions.Builder()
                        .setApplicationId(valrerenContext.getConfigString("com.valreren.app.FIREBASE_APP_ID"))
                        .setApiKey(valrerenContext.getConfigString("com.valreren.app.FIREBASE_APP_KEY"))
                        .build();
        // Registering under the name "[DEFAULT]" makes this the default FirebaseApp, so
        // FirebaseApp.getInstance() with no name returns it.
        FirebaseApp.initializeApp(this, options, "[DEFAULT]");

        // Initialize Fabric (Crashlytics)
        if (!valrerenContext.getConfigBoolean("com.valreren.app.CONFIG_DEBUG")) {
            // Crash reporting is started only in non-debug builds, as decided by the CONFIG_DEBUG
            // config value.
            Fabric.with(this, new Crashlytics());
        }

        // Delete the token
        valrerenContext.getApiManager().deleteToken();

        // We update the global debug config of the app
        AppPreferences appPreferences = valrerenContext.getAppPref();
        AppPreferences.Config.Global global = appPreferences.config.global;
        // The stored debug flag is overwritten from the config on every launch, and save() below
        // persists it; without the save the value lives only in memory.
        global.debug = valrerenContext.getConfigBoolean("com.valreren.app.CONFIG_DEBUG");
        appPreferences.save();


        // Set locale
        Resources res = this.getResources();
        Configuration conf = res.getConfiguration();
        // Stores the locale the configuration reports at startup.
        valrerenContext.setOriginalAndGenuineAwesomeLocale(conf.locale);

    }

    public void initConfig() {

    }

    /**
     * Function to get the subfolder where we have to store the images
     *
     * @return The path
     */
    private String getImagesSubfolder(AppEvent appEvent) {

        // With a null event this builds "install/files/global/images"; an event whose id is "42"
        // gives "install/files/42/images".
        String subfolder = "install/files/";
        if (appEvent == null) {
            subfolder += "global";
        } else {
            subfolder += appEvent.id;
        }

        return subfolder + "/images";
    }

    private InputStream getIdentifierByLanguage(String base_filename, String language) {

        String filename = "raw/" + base_filename + "_";

        // getIdentifier returns 0 when no resource matches; for base "terms" and language "fr" the
        // name looked up is "raw/terms_fr".
        int idFile = getResources().getIdentifier(filename + language, "raw", getPackageName());
        if (idFile == 0) {
            // Not found, take the default app language
            idFile = getResources().getIdentifier(filename + valrerenContext.getAppPref().config.global.defaultLaguage,
                    "raw", getPackageName());
        }

        // If the default-language lookup also returned 0, openRawResource throws
        // Resources.NotFoundException.
        return getResources().openRawResource(idFile);
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        // The timestamp is refreshed before the flag is set; activityPaused leaves it alone, so it
        // always marks the most recent resume.
        lastActivityVisibleTimeStamp = new Date().getTime();
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    public static Long getLastActivityVisibleTimeStamp() {
        return lastActivityVisibleTimeStamp;
    }


}
