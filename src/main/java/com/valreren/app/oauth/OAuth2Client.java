package com.valreren.app.oauth;

import com.valreren.app.R;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.exception.RetrieveAccessTokenException;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.manager.ApiManager;
import com.valreren.app.model.User;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * OAuth2 client of the app API (POST {apiUrl}/oauth/v2/token). The grant follows the credentials:
 * {@code password} for a user, {@code app_password} for the app's global password, otherwise
 * {@code client_credentials}. A client built without credentials uses those stored on the user at
 * the moment a token is requested. The token is cached in ApiManager.
 */
public class OAuth2Client {

    private static final int TIMEOUT_MS = 20000;

    private final String clientId;
    private final String clientSecret;
    private final boolean explicit;
    private String username;
    private String password;
    private String globalPassword;

    /** A client that uses the stored user's credentials. */
    public OAuth2Client(String clientId, String clientSecret) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.explicit = false;
    }

    /** A client for the given credentials (a login): wrong ones give an ApiException for the user. */
    public OAuth2Client(String clientId, String clientSecret, String username, String password,
                        String globalPassword) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.explicit = true;
        this.username = username;
        this.password = password;
        this.globalPassword = globalPassword;
    }

    /** The cached token, or a new one (then cached). */
    public Token getGlobalAccessToken() throws ApiException, IOException {
        ApiManager manager = ValrerenContext.getInstance().getApiManager();
        synchronized (manager) {
            Token token = manager.getCachedToken();
            if (token == null || token.isExpired()) {
                token = requestToken();
                manager.setCachedToken(token);
            }
            return token;
        }
    }

    /** Drops the cached token and requests a new one. */
    Token renewAccessToken() throws ApiException, IOException {
        ValrerenContext.getInstance().getApiManager().deleteToken();
        return getGlobalAccessToken();
    }

    private Token requestToken() throws ApiException, IOException {
        if (!explicit) {
            User user = ValrerenContext.getInstance().getUserManager().getUser();
            boolean logged = Boolean.TRUE.equals(user.getLogged()) && user.getUsername() != null
                    && user.getUsername().length() > 0;
            username = logged ? user.getUsername() : null;
            password = logged ? user.getPassword() : null;
            globalPassword = user.getGlobalPassword();
        }
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("client_id", clientId));
        params.add(new BasicNameValuePair("client_secret", clientSecret));
        if (username != null) {
            params.add(new BasicNameValuePair("grant_type", "password"));
            params.add(new BasicNameValuePair("username", username));
            params.add(new BasicNameValuePair("password", password));
        } else if (globalPassword != null) {
            params.add(new BasicNameValuePair("grant_type", "app_password"));
            params.add(new BasicNameValuePair("password", globalPassword));
        } else {
            params.add(new BasicNameValuePair("grant_type", "client_credentials"));
        }
        String url = ValrerenContext.getInstance().getAppPref().getApiUrl("/oauth/v2/token");
        String[] response = post(url, params, null);
        int code = Integer.parseInt(response[0]);
        if (code == 400 || code == 401) {
            if (explicit) {
                throw new ApiException(ValrerenContext.getInstance().getContext()
                        .getString(R.string.user_password_invalid), true);
            }
            throw new RetrieveAccessTokenException("token refused: " + response[1]);
        }
        TokenAnswer answer = code == 200 ? new Gson().fromJson(response[1], TokenAnswer.class) : null;
        if (answer == null || answer.access_token == null) {
            throw new ApiException("token request failed: HTTP " + code);
        }
        return new Token(answer.access_token, answer.expires_in);
    }

    /**
     * POSTs the form to url (with a bearer token when given) and returns {status code, body}.
     * Connection failures surface as the IOException subclasses ApiTask maps.
     */
    static String[] post(String url, List<NameValuePair> params, String bearer) throws IOException {
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MS);
        DefaultHttpClient client = new DefaultHttpClient(httpParams);
        try {
            HttpPost post = new HttpPost(url);
            if (bearer != null) {
                post.setHeader("Authorization", "Bearer " + bearer);
            }
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse response = client.execute(post);
            String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
            return new String[]{String.valueOf(response.getStatusLine().getStatusCode()), body};
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    private static class TokenAnswer {
        String access_token;
        long expires_in;
    }
}
