// Stand-in for the product's backend: the global container API (/api/o/...), as the app's
// AppsTask, AppContainerDataTask, AppPrivateConfigTask, DownloadAppTask and DeviceAppsTask read it.
package com.valreren.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.valreren.stubs.server.Store.flag;
import static com.valreren.stubs.server.Store.list;
import static com.valreren.stubs.server.Store.str;

class ContainerApi {
    private final Store store;
    /** Device uuid -> the app ids it last reported (POST /api/o/device-apps). */
    final Map<String, List<String>> deviceApps = new LinkedHashMap<>();

    ContainerApi(Store store) {
        this.store = store;
    }

    void handle(StubServer.Call call) throws IOException {
        String p = call.path;
        if (p.startsWith("/api/o/container/") && call.method.equals("GET")) {
            container(call, p.substring("/api/o/container/".length()));
        } else if (p.equals("/api/o/app-private-config") && call.method.equals("GET")) {
            privateConfig(call);
        } else if (p.equals("/api/o/wall-garden-check")) {
            call.send(204, "text/plain", new byte[0]);
        } else if (p.equals("/api/o/device-apps") && call.method.equals("POST")) {
            deviceApps(call);
        } else {
            call.error(404, "not_found");
        }
    }

    /**
     * {"name", "apps":[{id, name, title, icon_url, splash_url, screen_shot_1, screen_shot_2,
     * description, organizer, horizontal_photo_url, events:[{id, date_from, date_to, timezone}]}]}:
     * with app-ids[] the container's apps of those ids (downloaded apps, code-only ones included);
     * with app-code the one app of that code (404 when none); otherwise the apps the container
     * shows (none in a private container).
     */
    private void container(StubServer.Call call, String containerId) throws IOException {
        JsonObject container = store.containers.get(containerId);
        if (container == null) {
            call.error(404, "container_not_found");
            return;
        }
        List<JsonObject> apps = new ArrayList<>();
        for (JsonElement name : container.getAsJsonArray("apps")) {
            apps.add(store.app(name.getAsString()));
        }
        List<JsonObject> chosen = new ArrayList<>();
        String code = call.param("app-code");
        List<String> ids = call.params("app-ids[]");
        for (JsonObject app : apps) {
            if (code != null ? app == store.appByCode(code)
                    : !ids.isEmpty() ? ids.contains(str(app, "id"))
                    : flag(container, "public") && !flag(app, "code_only")) {
                chosen.add(app);
            }
        }
        if (code != null && chosen.isEmpty()) {
            call.error(404, "app_not_found");
            return;
        }
        String lang = call.param("language");
        JsonObject out = new JsonObject();
        out.add("name", Store.localize(container, lang).getAsJsonObject().get("name"));
        JsonArray list = new JsonArray();
        for (JsonObject app : chosen) {
            list.add(Store.localize(entry(app), lang));
        }
        out.add("apps", list);
        call.json(200, out);
    }

    private JsonObject entry(JsonObject app) {
        JsonObject e = new JsonObject();
        for (String k : new String[]{"id", "name", "title", "description", "organizer", "screen_shot_1",
                "screen_shot_2", "horizontal_photo_url"}) {
            copy(app, k, e, k);
        }
        copy(app, "icon", e, "icon_url");
        copy(app, "splash", e, "splash_url");
        JsonArray events = new JsonArray();
        for (JsonObject ev : list(app, "events")) {
            if (str(ev, "download_code") == null) {
                JsonObject o = new JsonObject();
                o.add("id", ev.get("id"));
                o.add("date_from", ev.get("date_from"));
                o.add("date_to", ev.get("date_to"));
                o.addProperty("timezone", AppApi.timezone(app, ev));
                events.add(o);
            }
        }
        e.add("events", events);
        return e;
    }

    static void copy(JsonObject from, String key, JsonObject to, String as) {
        for (Map.Entry<String, JsonElement> en : from.entrySet()) {
            if (en.getKey().equals(key) || en.getKey().startsWith(key + "@")) {
                to.add(as + en.getKey().substring(key.length()), en.getValue());
            }
        }
    }

    /** The app's OAuth client and keys, by app-name or app-container-code; 404 for an unknown app. */
    private void privateConfig(StubServer.Call call) throws IOException {
        String name = call.param("app-name"), code = call.param("app-container-code");
        JsonObject app = name != null ? store.app(name) : code != null ? store.appByCode(code) : null;
        if (app == null) {
            call.error(404, "app_not_found");
            return;
        }
        JsonObject out = new JsonObject();
        out.add("name", app.get("name"));
        out.add("oauth_client_id", app.get("oauth_client_id"));
        out.add("oauth_client_secret", app.get("oauth_client_secret"));
        out.addProperty("flurry_key_android", str(app, "flurry_key_android") == null ? "" : str(app, "flurry_key_android"));
        out.addProperty("has_linkedin_integration", AppApi.hasLinkedin(app));
        out.addProperty("linkedin_client_id", AppApi.hasLinkedin(app) ? str(app, "linkedin_client_id") : "");
        out.addProperty("linkedin_client_secret", AppApi.hasLinkedin(app) ? str(app, "linkedin_client_secret") : "");
        call.json(200, out);
    }

    /** Records which known apps a device holds; answers {"device_uuid", "app_ids":[the known ids]}. */
    private void deviceApps(StubServer.Call call) throws IOException {
        String uuid = call.param("device-uuid");
        if (uuid == null || uuid.isEmpty()) {
            call.error(400, "device_uuid_missing");
            return;
        }
        List<String> known = new ArrayList<>();
        for (String id : call.params("app-ids[]")) {
            if (store.appById(id) != null && !known.contains(id)) {
                known.add(id);
            }
        }
        deviceApps.put(uuid, known);
        JsonObject out = new JsonObject();
        out.addProperty("device_uuid", uuid);
        JsonArray ids = new JsonArray();
        known.forEach(ids::add);
        out.add("app_ids", ids);
        call.json(200, out);
    }
}
