// Stand-in for the product's backend: an app's event codes, notification checks, device
// registrations and message threads (the event entry screens and the background updates).
package com.valreren.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static com.valreren.stubs.server.Store.list;
import static com.valreren.stubs.server.Store.str;

/** Answers {"status":{"code":200},"content":{..}}; a wrong event code is HTTP 200 {"error":"text"}. */
class EntryApi {
    private static final String REDEEM = "/api/event/redeem-code/", CHECK = "/api/notification/check";
    private final Store store;

    EntryApi(Store store) {
        this.store = store;
    }

    boolean handle(StubServer.Call call, JsonObject app, Store.Token token, String path) throws IOException {
        JsonObject content = new JsonObject();
        if (path.startsWith(REDEEM)) {
            String code = URLDecoder.decode(path.substring(REDEEM.length()), StandardCharsets.UTF_8).trim();
            JsonObject event = null;
            for (JsonObject ev : list(app, "events")) {
                event = code.equalsIgnoreCase(str(ev, "download_code")) ? ev : event;
            }
            if (event == null) {
                call.error(200, "The event code is not valid");
                return true;
            }
            content.add("event", Store.localize(EventApi.event(app, event), AppApi.lang(call, app)));
        } else if (path.equals(CHECK) || path.startsWith(CHECK + "/")) {
            // The app's own notifications, or an event's: those created after last_check ("" = all).
            JsonObject owner = path.equals(CHECK) ? app : store.event(app, path.substring(CHECK.length() + 1));
            String last = call.param("last_check");
            if (owner == null) {
                call.error(404, "event_not_found");
                return true;
            }
            long since = last == null || last.isEmpty() ? Long.MIN_VALUE : Long.parseLong(last);
            content.addProperty("nb_notifications", list(owner, "notifications").stream()
                    .filter(n -> n.get("createdAt").getAsLong() > since).count());
        } else if (path.equals("/api/device/register")) {
            register(app, call.param("device[uuid]"), call.param("push_token"), token.user);
            content.addProperty("registered", true);
        } else if (path.equals("/api/message/threads")) {
            JsonObject user = store.user(app, token.user);
            if (user == null) {
                call.error(403, "access_denied");
                return true;
            }
            content.add("threads", threads(app, str(user, "attendee")));
        } else {
            return false;
        }
        call.json(200, AppApi.ok(content));
        return true;
    }

    /** The app's "devices": one per device uuid, with its push token and user (null = anonymous). */
    private static void register(JsonObject app, String uuid, String pushToken, String user) {
        if (!app.has("devices")) {
            app.add("devices", new JsonArray());
        }
        JsonArray devices = app.getAsJsonArray("devices");
        devices.remove(Store.find(list(app, "devices"), uuid));
        JsonObject device = new JsonObject();
        device.addProperty("id", uuid);
        device.addProperty("push_token", pushToken);
        device.addProperty("user", user);
        devices.add(device);
    }

    /** The threads the attendee takes part in; read = its last message is the attendee's own. */
    private static JsonArray threads(JsonObject app, String attendee) {
        JsonArray out = new JsonArray();
        for (JsonObject t : list(app, "message_threads")) {
            List<JsonObject> messages = list(t, "messages");
            if (!t.getAsJsonArray("participants").contains(new JsonPrimitive(attendee)) || messages.isEmpty()) {
                continue;
            }
            JsonObject last = messages.get(messages.size() - 1), o = new JsonObject();
            o.add("id", t.get("id"));
            o.add("createdBy", t.get("createdBy"));
            o.add("lastMessage", last.get("body"));
            o.add("lastMessageDate", last.get("createdAt"));
            o.addProperty("read", attendee.equals(str(last, "author")));
            o.add("messages", t.get("messages").deepCopy());
            out.add(o);
        }
        return out;
    }
}
