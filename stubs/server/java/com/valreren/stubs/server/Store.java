// Stand-in for the product's backend: the in-memory state of the stub server, seeded from
// stubs/server/data (containers.json and apps/*.json).
package com.valreren.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Seed rules, applied once at load: a key {@code x_days} (a number of days from now, may be
 * fractional) becomes {@code x} in epoch seconds; the text {@code {base}} in a string becomes the
 * server's base URL (so {@code {base}/files/a.png} is a served file); a {@code photo} given as one URL
 * becomes the Photo object {"list":url,"listUncropped":url}. A key {@code x@es} is the
 * Spanish value of {@code x}, used when a request asks for that language ({@link #localize}).
 */
public class Store {
    static final long TOKEN_LIFETIME = 3600;

    final File dataDir;
    final String baseUrl;
    final long now = System.currentTimeMillis() / 1000 / 3600 * 3600;
    final Map<String, JsonObject> containers = new LinkedHashMap<>();
    /** Apps by name. */
    final Map<String, JsonObject> apps = new LinkedHashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    /** "app/device uuid" -> the username an external sign-in bound to that device. */
    final Map<String, String> devices = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** An issued access token: its app, its user (null when anonymous) and grant. */
    static class Token {
        String value, app, user, grant;
        long expires;
    }

    Store(File dataDir, String baseUrl) throws IOException {
        this.dataDir = dataDir;
        this.baseUrl = baseUrl;
        for (JsonElement c : read(new File(dataDir, "containers.json")).getAsJsonArray()) {
            containers.put(c.getAsJsonObject().get("id").getAsString(), c.getAsJsonObject());
        }
        File[] files = new File(dataDir, "apps").listFiles((d, n) -> n.endsWith(".json"));
        if (files == null) {
            throw new IOException("no seed apps in " + dataDir);
        }
        for (File f : files) {
            JsonObject app = read(f).getAsJsonObject();
            apps.put(app.get("name").getAsString(), app);
        }
    }

    private JsonElement read(File f) throws IOException {
        return seed(JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
    }

    private JsonElement seed(JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            e.getAsJsonArray().forEach(x -> out.add(seed(x)));
            return out;
        }
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                String k = en.getKey();
                if (k.endsWith("_days") && en.getValue().isJsonPrimitive()) {
                    out.addProperty(k.substring(0, k.length() - 5), now + Math.round(en.getValue().getAsDouble() * 86400));
                } else if (k.equals("photo") && en.getValue().isJsonPrimitive()) {
                    JsonObject photo = new JsonObject();
                    photo.add("list", seed(en.getValue()));
                    photo.add("listUncropped", seed(en.getValue()));
                    out.add(k, photo);
                } else {
                    out.add(k, seed(en.getValue()));
                }
            }
            return out;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            return new JsonPrimitive(e.getAsString().replace("{base}", baseUrl));
        }
        return e;
    }

    /** A deep copy of e in language lang: x@lang replaces x, other x@.. keys are dropped. */
    static JsonElement localize(JsonElement e, String lang) {
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            e.getAsJsonArray().forEach(x -> out.add(localize(x, lang)));
            return out;
        }
        if (!e.isJsonObject()) {
            return e;
        }
        JsonObject in = e.getAsJsonObject(), out = new JsonObject();
        for (Map.Entry<String, JsonElement> en : in.entrySet()) {
            String k = en.getKey();
            if (!k.contains("@")) {
                JsonElement v = lang == null ? null : in.get(k + "@" + lang);
                out.add(k, localize(v != null ? v : en.getValue(), lang));
            }
        }
        return out;
    }

    public JsonObject app(String name) {
        return apps.get(name);
    }

    JsonObject appById(String id) {
        for (JsonObject app : apps.values()) {
            if (app.get("id").getAsString().equals(id)) {
                return app;
            }
        }
        return null;
    }

    /** The app whose code is code (codes compare without case). */
    JsonObject appByCode(String code) {
        for (JsonObject app : apps.values()) {
            if (app.has("code") && app.get("code").getAsString().equalsIgnoreCase(code.trim())) {
                return app;
            }
        }
        return null;
    }

    /** The user of app with this username (e-mail, compared without case), or null. */
    JsonObject user(JsonObject app, String username) {
        for (JsonObject u : list(app, "users")) {
            if (username != null && u.get("username").getAsString().equalsIgnoreCase(username.trim())) {
                return u;
            }
        }
        return null;
    }

    JsonObject event(JsonObject app, String eventId) {
        return find(list(app, "events"), eventId);
    }

    static JsonObject find(List<JsonObject> items, String id) {
        for (JsonObject o : items) {
            if (o.has("id") && o.get("id").getAsString().equals(id)) {
                return o;
            }
        }
        return null;
    }

    /** The objects of array key of o (an empty list when absent); they are the live state. */
    static List<JsonObject> list(JsonObject o, String key) {
        List<JsonObject> out = new ArrayList<>();
        if (o != null && o.has(key) && o.get(key).isJsonArray()) {
            o.getAsJsonArray(key).forEach(x -> out.add(x.getAsJsonObject()));
        }
        return out;
    }

    static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    static boolean flag(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonPrimitive() && o.get(key).getAsBoolean();
    }

    synchronized Token issue(String app, String user, String grant) {
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        Token t = new Token();
        t.value = sb.toString();
        t.app = app;
        t.user = user;
        t.grant = grant;
        t.expires = System.currentTimeMillis() / 1000 + TOKEN_LIFETIME;
        tokens.put(t.value, t);
        return t;
    }

    /** The live token with this value, or null (unknown or expired; expired ones are dropped). */
    synchronized Token token(String value) {
        Token t = value == null ? null : tokens.get(value);
        if (t != null && t.expires <= System.currentTimeMillis() / 1000) {
            tokens.remove(value);
            return null;
        }
        return t;
    }

    /** The token as the caller acts: an anonymous one of a device bound by external sign-in acts for that user. */
    Token caller(Token t, String app, String deviceUuid) {
        String bound = devices.get(app + "/" + deviceUuid);
        if (t.user != null || bound == null || !t.grant.equals("client_credentials")) {
            return t;
        }
        Token c = new Token();
        c.value = t.value;
        c.app = t.app;
        c.grant = t.grant;
        c.expires = t.expires;
        c.user = bound;
        return c;
    }

    /** Ends every token (what a test or the host does to act out an expired session). */
    public synchronized void expireTokens() {
        tokens.clear();
    }
}
