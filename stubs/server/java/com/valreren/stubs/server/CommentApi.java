// Stand-in for the product's backend: an event's comment wall (list, create, unread count),
// computed from the seeded comments of the event and the caller's token.
package com.valreren.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;

import static com.valreren.stubs.server.Store.list;
import static com.valreren.stubs.server.Store.str;

/**
 * {@code /api/comment/{eventId}/list|create|nb-unread}. Seed comments name their author by attendee
 * id; answers carry the author as the app reads an attendee ({@link AttendeeApi#view}). The wall is
 * the logged users': anonymous callers get 403 {"error":"access_denied"}.
 */
class CommentApi {
    private final Store store;

    CommentApi(Store store) {
        this.store = store;
    }

    boolean handle(StubServer.Call call, JsonObject app, Store.Token token, String path) throws IOException {
        String[] parts = path.split("/");
        if (parts.length != 5 || !path.startsWith("/api/comment/")) {
            return false;
        }
        JsonObject ev = store.event(app, parts[3]), user = store.user(app, token.user);
        if (ev == null) {
            call.error(404, "event_not_found");
            return true;
        }
        if (user == null) {
            call.error(403, "access_denied");
            return true;
        }
        if (!ev.has("comments")) {
            ev.add("comments", new JsonArray());
        }
        List<JsonObject> comments = list(ev, "comments");
        comments.sort((a, b) -> Long.compare(a.get("createdAt").getAsLong(), b.get("createdAt").getAsLong()));
        JsonObject content = new JsonObject();
        switch (parts[4]) {
            case "list":
                JsonArray out = new JsonArray();
                comments.forEach(c -> out.add(view(app, c)));
                content.add("comments", out);
                break;
            case "create":
                String body = call.param("body") == null ? "" : call.param("body").trim();
                if (body.isEmpty()) {
                    call.error(200, "The comment is empty");
                    return true;
                }
                JsonObject c = new JsonObject();
                c.addProperty("id", "cm" + (comments.size() + 1));
                c.addProperty("author", str(user, "attendee"));
                c.addProperty("body", body);
                c.addProperty("createdAt", System.currentTimeMillis() / 1000);
                ev.getAsJsonArray("comments").add(c);
                content.add("comment", view(app, c));
                break;
            case "nb-unread":
                String since = call.param("last_check");
                long after = since == null || since.isEmpty() ? Long.MIN_VALUE : Long.parseLong(since);
                content.addProperty("nb_unread", comments.stream().filter(x -> x.get("createdAt").getAsLong() > after
                        && !str(x, "author").equals(str(user, "attendee"))).count());
                break;
            default:
                return false;
        }
        call.json(200, AppApi.ok(content));
        return true;
    }

    /** A comment as the app reads it: the author as an attendee, image {"real":url} or null. */
    private static JsonObject view(JsonObject app, JsonObject c) {
        JsonObject o = c.deepCopy();
        JsonObject author = Store.find(list(app, "attendees"), str(c, "author"));
        o.add("author", author == null ? null : AttendeeApi.view(app, author));
        return o;
    }
}
