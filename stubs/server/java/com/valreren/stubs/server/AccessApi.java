// Stand-in for the product's backend and for the outside sign-in services: the resend of the
// activation e-mail, and the LinkedIn and connector sign-in stand-ins with their own users
// (data/signin.json).
package com.valreren.stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import static com.valreren.stubs.server.Store.flag;
import static com.valreren.stubs.server.Store.list;
import static com.valreren.stubs.server.Store.str;

/**
 * LinkedIn: {@code POST /linkedin/oauth/v2/authorization} (a registered client, i.e. an app's
 * linkedin_client_id, and a LinkedIn user's username/password -> 302 to redirect_uri with a one-time
 * code and the state), {@code POST /linkedin/oauth/v2/accessToken} (that code, same redirect_uri,
 * client and its secret -> access token), {@code GET /linkedin/v2/me} (bearer -> profile).
 * Connector: {@code POST /connector/login} (username/password -> profile, else 401).
 */
public class AccessApi {
    private final Store store;
    private final JsonObject users;
    /** One-time LinkedIn codes and LinkedIn access tokens -> their grant (user, client, redirect_uri). */
    private final Map<String, JsonObject> codes = new HashMap<>(), tokens = new HashMap<>();

    AccessApi(Store store) throws IOException {
        this.store = store;
        users = JsonParser.parseString(new String(Files.readAllBytes(new File(store.dataDir, "signin.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Removes an app's account and ends every token: the next refused grant ends the app's session. */
    public static void revoke(StubServer server, String app, String username) {
        synchronized (server.store) {
            server.store.app(app).getAsJsonArray("users").remove(server.store.user(server.store.app(app), username));
            server.store.expireTokens();
        }
    }

    /** POST {app}/api/attendee/resend-registration-email, form email: {"content":{"sent":true}} or {"error"}. */
    boolean handle(StubServer.Call call, JsonObject app, String path) throws IOException {
        if (!path.equals("/api/attendee/resend-registration-email")) {
            return false;
        }
        JsonObject user = store.user(app, call.param("email"));
        if (user == null) {
            call.error(200, "There is no account with this e-mail address");
        } else if (!user.has("validated") || flag(user, "validated")) {
            call.error(200, "This account is already active");
        } else {
            user.addProperty("activation_mails", (user.has("activation_mails") ? user.get("activation_mails").getAsInt() : 0) + 1);
            JsonObject content = new JsonObject();
            content.addProperty("sent", true);
            call.json(200, AppApi.ok(content));
        }
        return true;
    }

    /** The sign-in stand-ins; false when path is not theirs. */
    boolean handle(StubServer.Call call) throws IOException {
        switch (call.path) {
            case "/linkedin/oauth/v2/authorization":
                authorize(call);
                return true;
            case "/linkedin/oauth/v2/accessToken":
                JsonObject grant = "authorization_code".equals(call.param("grant_type")) ? codes.remove(String.valueOf(call.param("code"))) : null;
                JsonObject app = grant == null ? null : client(str(grant, "client_id"));
                if (app == null || !str(grant, "redirect_uri").equals(call.param("redirect_uri"))
                        || !str(app, "linkedin_client_secret").equals(call.param("client_secret"))) {
                    call.error(400, "invalid_grant");
                    return true;
                }
                String token = UUID.randomUUID().toString();
                tokens.put(token, grant);
                JsonObject out = new JsonObject();
                out.addProperty("access_token", token);
                out.addProperty("expires_in", 5184000);
                call.json(200, out);
                return true;
            case "/linkedin/v2/me":
                grant = tokens.get(String.valueOf(call.bearer()));
                if (grant == null) {
                    call.error(401, "invalid_token");
                } else {
                    call.json(200, profile("linkedin", str(grant, "user"), null));
                }
                return true;
            case "/connector/login":
                JsonObject profile = profile("connector", call.param("username"), String.valueOf(call.param("password")));
                if (profile == null) {
                    call.error(401, "invalid_credentials");
                } else {
                    call.json(200, profile);
                }
                return true;
            default:
                return false;
        }
    }

    private void authorize(StubServer.Call call) throws IOException {
        String redirect = call.param("redirect_uri");
        if (!"code".equals(call.param("response_type")) || redirect == null || client(call.param("client_id")) == null) {
            call.error(400, "invalid_request");
            return;
        }
        if (profile("linkedin", call.param("username"), String.valueOf(call.param("password"))) == null) {
            call.error(401, "invalid_credentials");
            return;
        }
        JsonObject grant = new JsonObject();
        grant.addProperty("user", call.param("username"));
        grant.addProperty("client_id", call.param("client_id"));
        grant.addProperty("redirect_uri", redirect);
        String code = UUID.randomUUID().toString();
        codes.put(code, grant);
        String state = URLEncoder.encode(String.valueOf(call.param("state")), StandardCharsets.UTF_8);
        call.ex.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code + "&state=" + state);
        call.send(302, "text/plain", new byte[0]);
    }

    /** The app whose LinkedIn client id is id, or null. */
    private JsonObject client(String id) {
        for (JsonObject app : store.apps.values()) {
            if (AppApi.hasLinkedin(app) && str(app, "linkedin_client_id").equals(id)) {
                return app;
            }
        }
        return null;
    }

    /** The service's profile of username (without its password), or null; password null skips its check. */
    private JsonObject profile(String service, String username, String password) {
        for (JsonObject u : list(users, service)) {
            if (str(u, "email").equalsIgnoreCase(String.valueOf(username).trim())
                    && (password == null || str(u, "password").equals(password))) {
                JsonObject p = u.deepCopy();
                p.remove("password");
                return p;
            }
        }
        return null;
    }
}
