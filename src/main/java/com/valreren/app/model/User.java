package com.valreren.app.model;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.parser.BaseParser;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The user of the open app, kept by UserManager: anonymous until logged; then attendee is the
 * user's own attendee profile.
 */
public class User {

    private boolean logged;
    private String username;
    private String password;
    /** The app password once accepted (apps with hasAppPassword). */
    private String globalPassword;
    private Attendee attendee;
    /** Tips already shown, by name. */
    private HashMap<String, Boolean> tips = new HashMap<>();
    /** Events already opened once by this user. */
    private ArrayList<String> openedEvents = new ArrayList<>();

    public boolean getLogged() {
        return logged;
    }

    public void setLogged(boolean logged) {
        this.logged = logged;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getGlobalPassword() {
        return globalPassword;
    }

    public void setGlobalPassword(String globalPassword) {
        this.globalPassword = globalPassword;
    }

    public Attendee getAttendee() {
        return attendee;
    }

    public void setAttendee(Attendee attendee) {
        this.attendee = attendee;
    }

    public void clearFirstOpenEvent() {
        openedEvents.clear();
    }

    /** True when the logged user is an attendee of the event (it has an AttendeeEvent row). */
    public boolean isAttendEvent(AppEvent appEvent) {
        return logged && attendee != null && appEvent != null && ValrerenContext.getInstance()
                .getDatabaseManager().getAttendeeEventRepository()
                .findByAttendeeAndAppEvent(appEvent, attendee.id) != null;
    }

    /** True when the user offers or searches at least one match item. */
    public boolean hasMatches() {
        return attendee != null && (BaseParser.toList(attendee.matchItemsOffer).size() > 0
                || BaseParser.toList(attendee.matchItemsSearch).size() > 0);
    }

    public boolean hasTipShown(String tip) {
        return Boolean.TRUE.equals(tips.get(tip));
    }

    public void setTipShow(String tip, boolean shown) {
        tips.put(tip, shown);
    }
}
