// Stand-in for the product's backend: each app's API under /{appName} (OAuth2 token endpoint and
// the resource calls), answering in the shapes the app's parsers read.
package com.valreren.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

import static com.valreren.stubs.server.Store.flag;
import static com.valreren.stubs.server.Store.list;
import static com.valreren.stubs.server.Store.str;

/**
 * Access rules: every resource call needs a live bearer token of the same app (else 401). An app
 * with a password ({@code app_password}) serves events only to tokens of the app-password or
 * password grant, a private app ({@code config.private_app}) syncs events only for a logged user
 * (else 403 {"error":"access_denied"}). App config and the event list are open to any token.
 */
class AppApi {
    private final Store store;
    private final EventApi eventApi;
    private final AttendeeApi attendeeApi;
    private final PeopleApi peopleApi;
    private final CommentApi commentApi;
    final AccessApi accessApi;
    private final EntryApi entryApi;
    private final SurveyApi surveyApi;

    AppApi(Store store) throws IOException {
        this.store = store;
        this.eventApi = new EventApi(store);
        this.attendeeApi = new AttendeeApi(store);
        this.peopleApi = new PeopleApi(store);
        this.commentApi = new CommentApi(store);
        this.accessApi = new AccessApi(store);
        this.entryApi = new EntryApi(store);
        this.surveyApi = new SurveyApi(store);
    }

    void handle(StubServer.Call call) throws IOException {
        int slash = call.path.indexOf('/', 1);
        JsonObject app = slash < 0 ? null : store.app(call.path.substring(1, slash));
        if (app == null) {
            call.error(404, "not_found");
            return;
        }
        String path = call.path.substring(slash);
        if (path.equals("/oauth/v2/token")) {
            token(call, app);
            return;
        }
        Store.Token token = store.token(call.bearer());
        if (token == null || !token.app.equals(str(app, "name"))) {
            call.error(401, "invalid_token");
            return;
        }
        token = store.caller(token, str(app, "name"), call.param("device[uuid]"));
        if (!call.method.equals("POST")) {
            call.error(405, "method_not_allowed");
        } else if (path.equals("/api/sync/app-config")) {
            call.json(200, ok(Store.localize(appConfig(app), lang(call, app))));
        } else if (!eventApi.handle(call, app, token, path) && !attendeeApi.handle(call, app, token, path)
                && !peopleApi.handle(call, app, token, path) && !commentApi.handle(call, app, token, path)
                && !accessApi.handle(call, app, path) && !entryApi.handle(call, app, token, path)
                && !surveyApi.handle(call, app, token, path)) {
            call.error(404, "not_found");
        }
    }

    /**
     * POST /{app}/oauth/v2/token, form client_id, client_secret, grant_type: client_credentials,
     * password (+username, password), app_password (+password). Answers
     * {"access_token","token_type":"bearer","expires_in"}; a bad client 401, a bad password 400
     * (not yet validated e-mail: with error_description "account not validated"), both
     * {"error":"invalid_grant"}.
     */
    private void token(StubServer.Call call, JsonObject app) throws IOException {
        if (!call.method.equals("POST")) {
            call.error(405, "method_not_allowed");
            return;
        }
        if (!str(app, "oauth_client_id").equals(call.param("client_id"))
                || !str(app, "oauth_client_secret").equals(call.param("client_secret"))) {
            call.error(401, "invalid_grant");
            return;
        }
        String grant = String.valueOf(call.param("grant_type")), user = null, password = call.param("password");
        switch (grant) {
            case "client_credentials":
                break;
            case "password":
                JsonObject u = store.user(app, call.param("username"));
                if (u == null || !str(u, "password").equals(password)) {
                    call.error(400, "invalid_grant");
                    return;
                }
                if (u.has("validated") && !flag(u, "validated")) {
                    JsonObject err = new JsonObject();
                    err.addProperty("error", "invalid_grant");
                    err.addProperty("error_description", "account not validated");
                    call.json(400, err);
                    return;
                }
                user = str(u, "username");
                u.addProperty("logged", true);
                break;
            case "app_password":
                if (str(app, "app_password") == null || !str(app, "app_password").equals(password)) {
                    call.error(400, "invalid_grant");
                    return;
                }
                break;
            default:
                call.error(400, "unsupported_grant_type");
                return;
        }
        Store.Token t = store.issue(str(app, "name"), user, grant);
        JsonObject out = new JsonObject();
        out.addProperty("access_token", t.value);
        out.addProperty("token_type", "bearer");
        out.addProperty("expires_in", Store.TOKEN_LIFETIME);
        call.json(200, out);
    }

    /** AppConfParser.content: the seed's config block plus what is computed from the app. */
    private JsonObject appConfig(JsonObject app) {
        JsonObject c = app.getAsJsonObject("config").deepCopy();
        for (String k : new String[]{"id", "title", "description", "icon", "splash", "match_items"}) {
            ContainerApi.copy(app, k, c, k);
        }
        c.addProperty("has_app_password", str(app, "app_password") != null);
        c.addProperty("has_linkedin_integration", hasLinkedin(app));
        JsonArray events = new JsonArray();
        for (JsonObject ev : list(app, "events")) {
            JsonObject o = new JsonObject();
            o.add("id", ev.get("id"));
            events.add(o);
        }
        c.add("events", events);
        if (!c.has("attendee_form_fields")) {
            c.add("attendee_form_fields", new JsonArray());
        }
        if (!c.has("supported_locales")) {
            JsonArray locales = new JsonArray();
            locales.add("en");
            c.add("supported_locales", locales);
        }
        if (!c.has("type_login")) {
            c.addProperty("type_login", "api");
        }
        if (!c.has("default_locale")) {
            c.addProperty("default_locale", "en");
        }
        return c;
    }

    /** {"status":{"code":200},"content":content}. */
    static JsonObject ok(JsonElement content) {
        JsonObject status = new JsonObject(), out = new JsonObject();
        status.addProperty("code", 200);
        out.add("status", status);
        out.add("content", content);
        return out;
    }

    /** The language asked for (device[language] or language), else the app's default locale. */
    static String lang(StubServer.Call call, JsonObject app) {
        String lang = call.param("device[language]");
        lang = lang != null ? lang : call.param("language");
        return lang != null ? lang : str(app.getAsJsonObject("config"), "default_locale");
    }

    static boolean hasLinkedin(JsonObject app) {
        return str(app, "linkedin_client_id") != null && !str(app, "linkedin_client_id").isEmpty();
    }

    static String timezone(JsonObject app, JsonObject event) {
        String tz = str(event, "timezone");
        return tz != null ? tz : str(app.getAsJsonObject("config"), "timezone");
    }
}
