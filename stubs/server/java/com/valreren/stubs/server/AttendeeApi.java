// Stand-in for the product's backend: an app's attendee accounts (registration, external sign-in,
// profile), kept in the app's "users" and "attendees" state.
package com.valreren.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import static com.valreren.stubs.server.Store.flag;
import static com.valreren.stubs.server.Store.list;
import static com.valreren.stubs.server.Store.str;

/**
 * Answers {"status":{"code":200},"content":{"attendee":Attendee}}; a refusal meant for the user is
 * HTTP 200 {"error":"message"}. An attendee's "events" (the events it attends) stay on the server.
 */
class AttendeeApi {
    private static final String[] PROFILE_KEYS = {"name", "company", "title"};
    private final Store store;

    AttendeeApi(Store store) {
        this.store = store;
    }

    boolean handle(StubServer.Call call, JsonObject app, Store.Token token, String path) throws IOException {
        JsonObject user = store.user(app, token.user), attendee;
        switch (path) {
            case "/api/attendee/create":
                attendee = register(call, app);
                break;
            case "/api/attendee/create-external":
                attendee = external(call, app);
                break;
            case "/api/attendee/profile":
            case "/api/attendee/profile/update":
                if (user == null) {
                    call.error(403, "access_denied");
                    return true;
                }
                attendee = Store.find(list(app, "attendees"), str(user, "attendee"));
                for (String k : path.endsWith("update") ? PROFILE_KEYS : new String[0]) {
                    if (field(call, k) != null) {
                        attendee.addProperty(k, field(call, k).trim());
                    }
                }
                break;
            default:
                return false;
        }
        if (attendee != null) {
            JsonObject content = new JsonObject();
            content.add("attendee", view(app, attendee));
            call.json(200, AppApi.ok(content));
        }
        return true;
    }

    /** The form field attendee[name] of the registration and profile update. */
    private static String field(StubServer.Call call, String name) {
        return call.param("attendee[" + name + "]");
    }

    /** Registration: attendee[name] for each of the app's attendee_form_fields (email, password: the account). */
    private JsonObject register(StubServer.Call call, JsonObject app) throws IOException {
        JsonObject config = app.getAsJsonObject("config");
        for (JsonObject field : list(config, "attendee_form_fields")) {
            String v = field(call, str(field, "name"));
            if (flag(field, "required") && (v == null || v.trim().isEmpty())) {
                return refuse(call, str(field, "label") + " is required");
            }
        }
        String email = field(call, "email"), password = field(call, "password");
        if (email == null || !email.contains("@") || password == null || password.isEmpty()) {
            return refuse(call, "An e-mail address and a password are required");
        }
        if (store.user(app, email) != null) {
            return refuse(call, "This e-mail address is already registered");
        }
        JsonObject attendee = create(app, call, email, password);
        store.user(app, email).addProperty("validated", !flag(config, "registration_needs_email_validation"));
        return attendee;
    }

    /**
     * Sign-in through another service: external_data is its profile JSON (id, email or
     * emailAddress, name or firstName/lastName, company, title or headline). A known e-mail signs
     * in to its account; a new one gets an account. The caller's device[uuid] is bound to the
     * account: that device's anonymous tokens act for it ({@link Store#caller}).
     */
    private JsonObject external(StubServer.Call call, JsonObject app) throws IOException {
        JsonObject data;
        try {
            data = JsonParser.parseString(String.valueOf(call.param("external_data"))).getAsJsonObject();
        } catch (RuntimeException e) {
            return refuse(call, "The sign-in service sent no profile");
        }
        String email = str(data, "email") != null ? str(data, "email") : str(data, "emailAddress");
        if (email == null) {
            return refuse(call, "The sign-in service gave no e-mail address");
        }
        JsonObject user = store.user(app, email);
        if (call.param("device[uuid]") != null) {
            store.devices.put(str(app, "name") + "/" + call.param("device[uuid]"), email);
        }
        if (user != null) {
            user.addProperty("logged", true);
            return Store.find(list(app, "attendees"), str(user, "attendee"));
        }
        if (str(data, "name") == null) {
            data.addProperty("name", (String.valueOf(str(data, "firstName")) + " " + String.valueOf(str(data, "lastName"))).replace("null", "").trim());
        }
        if (str(data, "title") == null && str(data, "headline") != null) {
            data.add("title", data.get("headline"));
        }
        JsonObject attendee = create(app, null, email, null);
        for (String k : PROFILE_KEYS) {
            if (str(data, k) != null) {
                attendee.add(k, data.get(k));
            }
        }
        store.user(app, email).addProperty("external", String.valueOf(call.param("type")));
        store.user(app, email).addProperty("logged", true);
        return attendee;
    }

    /** A new user and attendee (attending every event when the app says so), profile from call. */
    private JsonObject create(JsonObject app, StubServer.Call call, String email, String password) {
        JsonObject attendee = new JsonObject(), user = new JsonObject();
        attendee.addProperty("id", str(app, "name") + "-at" + (list(app, "attendees").size() + 1));
        for (String k : PROFILE_KEYS) {
            attendee.addProperty(k, call == null || field(call, k) == null ? "" : field(call, k).trim());
        }
        JsonArray events = new JsonArray();
        if (flag(app.getAsJsonObject("config"), "users_attend_to_event_when_registering")) {
            list(app, "events").forEach(ev -> events.add(ev.get("id")));
        }
        attendee.add("events", events);
        attendee.add("tags", new JsonArray());
        user.addProperty("username", email.trim());
        user.addProperty("password", password);
        user.add("attendee", attendee.get("id"));
        add(app, "attendees", attendee);
        add(app, "users", user);
        return attendee;
    }

    private static void add(JsonObject o, String key, JsonObject item) {
        if (!o.has(key)) {
            o.add(key, new JsonArray());
        }
        o.getAsJsonArray(key).add(item);
    }

    private static JsonObject refuse(StubServer.Call call, String message) throws IOException {
        call.error(200, message);
        return null;
    }

    /** The attendee as the app reads it: without its events, with hasLogged (its user logged in). */
    static JsonObject view(JsonObject app, JsonObject attendee) {
        JsonObject o = attendee.deepCopy();
        o.remove("events");
        boolean logged = false;
        for (JsonObject u : list(app, "users")) {
            logged |= str(attendee, "id").equals(str(u, "attendee")) && flag(u, "logged");
        }
        o.addProperty("hasLogged", logged);
        return o;
    }
}
