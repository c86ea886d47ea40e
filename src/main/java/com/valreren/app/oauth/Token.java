package com.valreren.app.oauth;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.exception.NotAuthorizedException;
import com.valreren.app.application.ValrerenContext;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * OAuth2 bearer token of the app API, and the resource calls made with it: POST
 * {apiUrl}{path}, form-encoded, JSON answers.
 */
public class Token {

    private final String accessToken;
    private final long expiresAt;

    public Token(String accessToken, long expiresInSeconds) {
        this.accessToken = accessToken;
        // Renewed a little before the server drops it.
        this.expiresAt = System.currentTimeMillis() + Math.max(0, expiresInSeconds - 30) * 1000;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAt;
    }

    /**
     * POSTs params to the API path with the token and returns the body. A refused token is renewed
     * once; a second HTTP 401 gives NotAuthorizedException, any other non-2xx status an
     * ApiException.
     */
    public String postResource(OAuth2Client client, Token token, String path, List<NameValuePair> params)
            throws ApiException, IOException {
        String url = ValrerenContext.getInstance().getAppPref().getApiUrl(path);
        List<NameValuePair> form = params == null ? new ArrayList<NameValuePair>() : params;
        String[] response = OAuth2Client.post(url, form, token.getAccessToken());
        if ("401".equals(response[0])) {
            response = OAuth2Client.post(url, form, client.renewAccessToken().getAccessToken());
        }
        int code = Integer.parseInt(response[0]);
        if (code == 401) {
            throw new NotAuthorizedException(path);
        }
        if (code < 200 || code >= 300) {
            throw new ApiException("HTTP " + code + " " + path);
        }
        return response[1];
    }

    /** Like postResource, with the JSON answer decoded to a Map (numbers become Double). */
    public Map postResource2(OAuth2Client client, Token token, String path, List<NameValuePair> params)
            throws ApiException, IOException {
        String body = postResource(client, token, path, params);
        try {
            Map map = new Gson().fromJson(body, Map.class);
            if (map == null) {
                throw new ApiException("empty answer " + path);
            }
            return map;
        } catch (JsonSyntaxException e) {
            throw new ApiException("bad answer " + path);
        }
    }
}
