/*
 * Holds the app's configuration as an in-memory Config tree and persists it as a single Gson JSON
 * string under the key "App" in an obscured, private SharedPreferences file. The constructor loads
 * and deserializes that string if one exists; otherwise the field defaults stay. Setters only
 * change memory, so callers must call save() to persist, and reset() replaces everything with
 * defaults and saves at once.
 */
package com.valreren.app.application.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.valreren.app.content.ObscuredSharedPreferences;
import com.google.gson.Gson;

public class AppPreferences {

    public static final String APP_PREFERENCES = "com.valreren.app.APP_PREFERENCES";
    public static final String PREFERENCES_APP_KEY = "App";

    public Config config = new Config();

    SharedPreferences appPreferences;

    public AppPreferences(final Context context) {


        // Every read and write goes through the ObscuredSharedPreferences wrapper around the
        // private file.
        appPreferences = new ObscuredSharedPreferences(context, context.getSharedPreferences(APP_PREFERENCES,
                Context.MODE_PRIVATE));

        String appPreferencesString = appPreferences.getString(PREFERENCES_APP_KEY, null);
        if (appPreferencesString != null) {
            // With nothing stored yet, config keeps the defaults from its field initializers.
            init(appPreferencesString);
        }
    }

    public void init(String serializedData) {
        Gson gson = new Gson();
        // Replaces the whole Config object, discarding any unsaved in-memory changes.
        this.config = gson.fromJson(serializedData, Config.class);
    }

    public String serialize() {
        Gson gson = new Gson();
        return gson.toJson(this.config);
    }

    public String getApiUrl() {
        return this.config.global.apiURL;
    }

    public String getApiUrl(String resource) {
        // Plain concatenation with no separator added, so a base URL ending in "/" plus "events"
        // gives base + "events".
        return this.getApiUrl() + resource;
    }

    public void save() {
        SharedPreferences.Editor editor = appPreferences.edit();
        editor.putString(PREFERENCES_APP_KEY, serialize());
        // apply() updates the in-memory preferences immediately and writes to disk asynchronously.
        editor.apply();
    }

    public Long getLastCommentCheck() {
        // Returns the stored value unchanged, which is null until a check time has been set.
        return this.config.global.lastCommentCheck == null ? null : this.config.global.lastCommentCheck;
    }

    public void setLastCheckComments(long newLastCommentCheck) {
        this.config.global.lastCommentCheck = newLastCommentCheck;
    }

    public int getNbUnreadComments() {
        // A null count, for example from JSON lacking the field, is reported as 0.
        return this.config.global.nbUnreadComments == null ? 0 : this.config.global.nbUnreadComments;
    }

    public void setNbUnreadComments(int newValue) {
        this.config.global.nbUnreadComments = newValue;
    }

    public void reset() {
        this.config = new Config();
        this.save();
    }

    /**
     * Gson serializes the whole tree, including privateConfig and the nested Global, under the one
     * "App" key.
     */
    public class Config {
        public PrivateAppConfig privateConfig;
        public boolean installed = false;
        public Global global = new Global();
        public Integer databaseVersion;
        public String final_color_8;
        public String theme_menu_selected_color;
        public String theme_menu_background_color;
        public String theme_menu_text_color;
        public String theme_menu_separators_color;
        public String theme_dashboard_icons_color;
        public String theme_ui_color;
        public String list_header_hour_background;

        public class Global {


            public boolean my_agenda_enabled;
            public boolean add_favorite_in_listings;
            public boolean show_logged_filter_in_attendee;
            public String defaultLaguage;
            public String apiURL;
            public String gcmKey;
            public String type_login;
            public boolean ask_for_event_code_on_launch;
            public Long lastCommentCheck;
            public Integer nbUnreadComments = 0;
            public Boolean debug;
        }
    }
}
