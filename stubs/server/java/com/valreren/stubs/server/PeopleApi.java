// Stand-in for the product's backend: an event's attendee list, attending an event, the user's
// match items, and the questions to the speakers of agenda items, computed from the app's state.
package com.valreren.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.valreren.stubs.server.Store.flag;
import static com.valreren.stubs.server.Store.list;
import static com.valreren.stubs.server.Store.str;

/**
 * Answers {"status":{"code":200},"content":{..}}; a refusal meant for the user is HTTP 200
 * {"error":"message"}; calls that need a logged user answer 403 without one.
 */
class PeopleApi {
    private static final Pattern ATTENDEES = Pattern.compile("/api/attendee/([^/]+)/list");
    private static final Pattern ATTEND = Pattern.compile("/api/event/(attend|unattend)/([^/]+)");
    private static final Pattern MATCH = Pattern.compile("/api/attendee/profile/match-items/(offer|search)/(put|delete)");
    private static final Pattern QUESTIONS = Pattern.compile("/api/([^/]+)/agenda/([^/]+)/question(s/|/create)");
    private final Store store;

    PeopleApi(Store store) {
        this.store = store;
    }

    boolean handle(StubServer.Call call, JsonObject app, Store.Token token, String path) throws IOException {
        JsonObject user = store.user(app, token.user);
        JsonObject me = user == null ? null : Store.find(list(app, "attendees"), str(user, "attendee"));
        Matcher m;
        JsonObject content = new JsonObject();
        if ((m = ATTENDEES.matcher(path)).matches()) {
            JsonObject ev = store.event(app, m.group(1));
            if (ev == null || me == null && EventApi.guarded(ev, "attendees")) {
                return deny(call, ev);
            }
            JsonArray out = new JsonArray();
            for (JsonObject a : list(app, "attendees")) {
                if (a.getAsJsonArray("events").contains(ev.get("id"))) {
                    out.add(AttendeeApi.view(app, a));
                }
            }
            content.add("attendees", out);
        } else if ((m = ATTEND.matcher(path)).matches()) {
            JsonObject ev = store.event(app, m.group(2));
            if (ev == null || me == null) {
                return deny(call, ev);
            }
            JsonArray events = me.getAsJsonArray("events");
            events.remove(ev.get("id"));
            if (m.group(1).equals("attend")) {
                events.add(ev.get("id"));
            }
            content.addProperty("attending", events.contains(ev.get("id")));
        } else if ((m = MATCH.matcher(path)).matches()) {
            String itemId = call.param("match_item_id");
            if (me == null) {
                return deny(call, app);
            }
            if (Store.find(list(app, "match_items"), itemId) == null) {
                call.error(200, "Unknown match item");
                return true;
            }
            String key = m.group(1).equals("offer") ? "matchItemsOffer" : "matchItemsSearch";
            if (!me.has(key)) {
                me.add(key, new JsonArray());
            }
            JsonArray items = me.getAsJsonArray(key);
            items.remove(new JsonPrimitive(itemId));
            if (m.group(2).equals("put")) {
                items.add(itemId);
            }
            content.add("attendee", AttendeeApi.view(app, me));
        } else if ((m = QUESTIONS.matcher(path)).matches()) {
            JsonObject ev = store.event(app, m.group(1));
            JsonObject item = Store.find(list(ev, "agendaItems"), m.group(2));
            if (item == null || me == null && EventApi.guarded(ev, "questions_to_speakers")) {
                return deny(call, item);
            }
            if (m.group(3).equals("s/")) {
                JsonArray out = new JsonArray();
                list(item, "questions").forEach(q -> out.add(question(ev, item, q)));
                content.add("questions", out);
            } else {
                JsonObject q = ask(call, item, me);
                if (q == null) {
                    return true;
                }
                content.add("question", question(ev, item, q));
            }
        } else {
            return false;
        }
        call.json(200, AppApi.ok(content));
        return true;
    }

    /** 404 when what the path names does not exist, else 403 (no logged user, or private). */
    private static boolean deny(StubServer.Call call, JsonObject found) throws IOException {
        call.error(found == null ? 404 : 403, found == null ? "not_found" : "access_denied");
        return true;
    }

    /**
     * A new question (body, speaker_id: one of the item's speakers, "" = all) stored on the item, or
     * null after a refusal: questions closed, empty body, or a speaker not of the item.
     */
    private static JsonObject ask(StubServer.Call call, JsonObject item, JsonObject me) throws IOException {
        String body = call.param("body") == null ? "" : call.param("body").trim(), speaker = call.param("speaker_id");
        String refusal = !flag(item, "hasQuestions") ? "Questions to this session are closed"
                : body.isEmpty() ? "The question is empty"
                : speaker != null && !speaker.isEmpty() && !item.getAsJsonArray("speakers").contains(new JsonPrimitive(speaker))
                ? "That speaker is not in this session" : null;
        if (refusal != null) {
            call.error(200, refusal);
            return null;
        }
        JsonObject q = new JsonObject();
        q.addProperty("id", str(item, "id") + "-q" + (list(item, "questions").size() + 1));
        q.addProperty("speaker", speaker == null || speaker.isEmpty() ? null : speaker);
        q.addProperty("fullName", me == null ? "Anonymous" : str(me, "name"));
        q.addProperty("body", body);
        if (!item.has("questions")) {
            item.add("questions", new JsonArray());
        }
        item.getAsJsonArray("questions").add(q);
        return q;
    }

    /** AgendaQuestion: {"agendaId","speaker":Speaker|null,"fullName","body"}. */
    private static JsonObject question(JsonObject ev, JsonObject item, JsonObject q) {
        JsonObject o = new JsonObject();
        o.add("agendaId", item.get("id"));
        JsonObject speaker = Store.find(list(ev, "speakers"), str(q, "speaker"));
        o.add("speaker", speaker == null ? null : speaker.deepCopy());
        o.add("fullName", q.get("fullName"));
        o.add("body", q.get("body"));
        return o;
    }
}
