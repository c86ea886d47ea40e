package com.valreren.app.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.exception.FailConnectException;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.application.config.PrivateAppConfig;
import com.valreren.app.model.AppEvent;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Access to the app API: OAuth2 clients for the current app, the cached token, form helpers and
 * the login state the screens ask for.
 */
public class ApiManager {

    private static final String SYNC_PREFERENCES = "com.valreren.app.EVENT_SYNC_LOGGED";

    private final Context context;
    private Token token;

    public ApiManager(Context context) {
        this.context = context;
    }

    /** Drops the cached token: the next call requests a new one. */
    public synchronized void deleteToken() {
        token = null;
    }

    public synchronized Token getCachedToken() {
        return token;
    }

    public synchronized void setCachedToken(Token token) {
        this.token = token;
    }

    /** A client of the current app that uses the stored user's credentials. */
    public OAuth2Client getClient() {
        PrivateAppConfig config = ValrerenContext.getInstance().getPrivateAppConfig();
        return config == null ? new OAuth2Client(null, null)
                : new OAuth2Client(config.getClientId(), config.getClientSecret());
    }

    /** A client for the given credentials: a user login, or the app's global password. */
    public OAuth2Client getClient(String username, String password, String globalPassword) {
        PrivateAppConfig config = ValrerenContext.getInstance().getPrivateAppConfig();
        return new OAuth2Client(config == null ? null : config.getClientId(),
                config == null ? null : config.getClientSecret(), username, password, globalPassword);
    }

    /** The cached token, or a new one for the stored user. */
    public Token getToken() throws ApiException {
        try {
            return getClient().getGlobalAccessToken();
        } catch (IOException e) {
            throw new FailConnectException("token: " + e.getMessage());
        }
    }

    /** Flattens the map into form pairs {@code prefix[key]=value} (null becomes ""); the list is mutable. */
    public List<NameValuePair> getValuePairs(String prefix, Map<String, Object> values) {
        List<NameValuePair> pairs = new ArrayList<>();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            pairs.add(new BasicNameValuePair(prefix + "[" + e.getKey() + "]",
                    e.getValue() == null ? "" : String.valueOf(e.getValue())));
        }
        return pairs;
    }

    /**
     * POSTs the event's basic data (device, preview code) plus the name/value pairs to the API path
     * with the stored user's token, and returns the answer's "content".
     */
    public JsonObject call(String path, AppEvent appEvent, String... pairs) throws ApiException, IOException {
        List<NameValuePair> data = ValrerenContext.getInstance().getBasicData(appEvent);
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            data.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
        }
        return call(path, data);
    }

    public JsonObject call(String path, List<NameValuePair> data) throws ApiException, IOException {
        OAuth2Client client = getClient();
        Token token = client.getGlobalAccessToken();
        return content(token.postResource(client, token, path, data));
    }

    /**
     * The "content" object of an answer {"content": {...}}. An answer {"error": "text"} is a refusal
     * meant for the user: ApiException(text, true).
     */
    public static JsonObject content(String answer) throws ApiException {
        JsonObject json;
        try {
            JsonElement element = JsonParser.parseString(answer);
            json = element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (JsonParseException e) {
            json = null;
        }
        if (json != null && json.has("error")) {
            throw new ApiException(json.get("error").getAsString(), true);
        }
        if (json == null || !json.has("content") || !json.get("content").isJsonObject()) {
            throw new ApiException("no content in answer");
        }
        return json.getAsJsonObject("content");
    }

    public boolean isUserLogged() {
        return Boolean.TRUE.equals(ValrerenContext.getInstance().getUserManager().getUser().getLogged());
    }

    /** True when the current event was last synced while the user was logged in. */
    public boolean isAppEventSyncLogged() {
        AppEvent event = ValrerenContext.getInstance().getCurrentAppEvent();
        return event != null && preferences().getBoolean(syncKey(event), false);
    }

    /** Records whether the event's last sync was made by a logged user. */
    public void setAppEventSyncLogged(AppEvent event, boolean logged) {
        preferences().edit().putBoolean(syncKey(event), logged).apply();
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(SYNC_PREFERENCES, Context.MODE_PRIVATE);
    }

    private String syncKey(AppEvent event) {
        return ValrerenContext.getInstance().appActive() + "/" + event.id;
    }
}
