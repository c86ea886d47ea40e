// Stand-in for the product's backend: an app's event list, event sync and version check, computed
// from the seeded events and the caller's token.
package com.valreren.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

import static com.valreren.stubs.server.Store.flag;
import static com.valreren.stubs.server.Store.list;
import static com.valreren.stubs.server.Store.str;

class EventApi {
    /** Sync list -> the section type whose privacy guards it. */
    private static final Map<String, String> GUARD = Map.of("attendees", "attendees", "speakers", "speakers",
            "agendaItems", "questions_to_speakers", "surveys", "surveys", "documents", "documents",
            "sponsors", "sponsors", "tags2", "sponsors", "videos", "videos");
    /** Event keys of /api/event/ that AppEvent.parse reads, taken from the seed as they are. */
    private static final String[] EVENT_KEYS = {"id", "name", "description", "app_logo", "web_logo",
            "web_home_page_text", "hashtag", "show_sponsors_ordered_at_home", "allow_comments", "version",
            "date_from", "date_to", "photo", "tags"};
    /** /api/event/ key -> the AppEvent field the sync sends it as. */
    private static final Map<String, String> RENAME = Map.of("app_logo", "appLogo", "web_logo", "webLogo",
            "web_home_page_text", "webHomePageText", "allow_comments", "allowComments",
            "show_sponsors_ordered_at_home", "showSponsorsOrderedAtHome", "date_from", "dateFrom", "date_to", "dateTo");

    private final Store store;

    EventApi(Store store) {
        this.store = store;
    }

    boolean handle(StubServer.Call call, JsonObject app, Store.Token token, String path) throws IOException {
        String lang = AppApi.lang(call, app);
        if (path.equals("/api/event/")) {
            if (!opened(app, token)) {
                call.error(403, "access_denied");
                return true;
            }
            JsonArray events = new JsonArray();
            list(app, "events").forEach(ev -> events.add(event(app, ev)));
            JsonObject content = new JsonObject();
            content.add("events", events);
            call.json(200, AppApi.ok(Store.localize(content, lang)));
            return true;
        }
        boolean sync = path.startsWith("/api/sync/sync/");
        if (!sync && !path.startsWith("/api/sync/check/")) {
            return false;
        }
        JsonObject ev = store.event(app, path.substring(path.lastIndexOf('/') + 1));
        if (ev == null) {
            call.error(404, "event_not_found");
        } else if (!opened(app, token) || sync && flag(app.getAsJsonObject("config"), "private_app") && token.user == null
                || ev.has("version") && ev.get("version").getAsInt() == 0 && !String.valueOf(str(ev, "preview_code")).equals(call.param("preview_code"))) {
            call.error(403, "access_denied");
        } else if (sync) {
            call.json(200, AppApi.ok(syncData(app, ev, token, lang)));
        } else {
            JsonObject content = new JsonObject();
            content.add("id", ev.get("id"));
            content.add("version", ev.get("version"));
            call.json(200, AppApi.ok(content));
        }
        return true;
    }

    /** An app with a password is open only to tokens of its password or of a user. */
    private static boolean opened(JsonObject app, Store.Token token) {
        return str(app, "app_password") == null || !token.grant.equals("client_credentials");
    }

    /** One event of /api/event/ (the parser.gson.data.Event keys). */
    static JsonObject event(JsonObject app, JsonObject ev) {
        JsonObject o = new JsonObject();
        for (String k : EVENT_KEYS) {
            ContainerApi.copy(ev, k, o, k);
        }
        o.addProperty("timezone", AppApi.timezone(app, ev));
        o.addProperty("needs_introduce_download_code", str(ev, "download_code") != null);
        return o;
    }

    /**
     * {"data":{"event":AppEvent, "sections", and the event's lists}}. A list guarded only by
     * private sections is left out for an anonymous caller; attendees are the app's attendees of the
     * event ({@link AttendeeApi#view}), surveys as {@link SurveyApi#view}.
     */
    private JsonObject syncData(JsonObject app, JsonObject seedEvent, Store.Token token, String lang) {
        JsonObject ev = Store.localize(seedEvent, lang).getAsJsonObject(), event = new JsonObject();
        for (Map.Entry<String, JsonElement> en : event(app, ev).entrySet()) {
            event.add(RENAME.getOrDefault(en.getKey(), en.getKey()), en.getValue());
        }
        event.remove("needs_introduce_download_code");
        event.add("app_id", app.get("id"));
        event.add("event_id", ev.get("id"));
        JsonObject data = new JsonObject();
        data.add("event", event);
        JsonArray sections = new JsonArray();
        for (JsonObject s : list(ev, "sections")) {
            JsonObject o = s.deepCopy();
            String type = str(s, "type");
            if (!o.has("icon")) {
                o.addProperty("icon", "icon_" + (type.equals("questions_to_speakers") ? "questions" : type));
            }
            o.addProperty("isPublic", !o.has("isPublic") || flag(o, "isPublic"));
            sections.add(o);
        }
        data.add("sections", sections);
        for (Map.Entry<String, String> g : GUARD.entrySet()) {
            boolean attendees = g.getKey().equals("attendees");
            if (!attendees && !ev.has(g.getKey()) || token.user == null && guarded(ev, g.getValue())) {
                continue;
            }
            JsonArray items = new JsonArray();
            for (JsonObject item : list(attendees ? app : ev, g.getKey())) {
                JsonObject o = attendees ? AttendeeApi.view(app, item) : item.deepCopy();
                if (g.getKey().equals("agendaItems")) {
                    o.remove("questions");
                } else if (g.getKey().equals("surveys")) {
                    o = SurveyApi.view(item, token.user);
                }
                if (!attendees || item.getAsJsonArray("events").contains(ev.get("id"))) {
                    items.add(o);
                }
            }
            data.add(g.getKey(), items);
        }
        JsonObject content = new JsonObject();
        content.add("data", data);
        return content;
    }

    /** True when the event has sections of type and none of them is public. */
    static boolean guarded(JsonObject ev, String type) {
        boolean any = false;
        for (JsonObject s : list(ev, "sections")) {
            if (type.equals(str(s, "type"))) {
                if (!s.has("isPublic") || flag(s, "isPublic")) {
                    return false;
                }
                any = true;
            }
        }
        return any;
    }
}
