package com.valreren.app.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.User;
import com.valreren.app.parser.BaseParser;

/**
 * Keeps the user of the current context (the open app, or the container), as JSON in its own
 * preferences file named after the context's database, so it survives restarts and app switches.
 * Safe to use from worker threads.
 */
public class UserManager {

    private static final String KEY_USER = "user";

    private final SharedPreferences preferences;
    private User user;

    public UserManager(Context context) {
        preferences = context.getSharedPreferences(
                "user_" + ValrerenContext.getInstance(context).databaseName(), Context.MODE_PRIVATE);
    }

    /** The stored user; a new anonymous user when none is stored. Never null. */
    public synchronized User getUser() {
        if (user == null) {
            user = BaseParser.gson().fromJson(preferences.getString(KEY_USER, null), User.class);
            if (user == null) {
                user = new User();
            }
        }
        return user;
    }

    public synchronized void saveUser(User user) {
        this.user = user;
        preferences.edit().putString(KEY_USER, BaseParser.gson().toJson(user)).commit();
    }

    /** Forgets the user: the next getUser returns an anonymous user. */
    public synchronized void deleteUser() {
        user = null;
        preferences.edit().remove(KEY_USER).commit();
    }
}
