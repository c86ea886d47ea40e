package com.valreren.app.activity.otherservices;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.application.ValrerenContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * Sign-in through an external service (LinkedIn): the user's LinkedIn e-mail and password are sent
 * to the service's sign-in form for an authorization code, which is exchanged for a token that reads
 * the profile; the profile then registers/logs the user in the app (ApiLoginOtherServiceTask, 27).
 * RESULT_OK once logged. The service URLs are manifest meta-data settings.
 */
public class OtherServiceActivity extends ValrerenActionBarActivity {

    /** What ApiLoginOtherServiceTask needs from an external service. */
    public interface OtherService {
        /** The service's profile JSON, or null (then getLoginError()); runs off the main thread. */
        String login() throws IOException;

        String getLoginError();

        /** The "type" sent with the profile to the app API. */
        String getType();
    }

    private EditText username;
    private EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_service);
        setTitle(R.string.linkedin);
        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    public void signIn(View view) {
        if (existsConnectionOrAlertUser()) {
            apiTaskFragment.loginOtherService(new LinkedinService(username.getText().toString(),
                    password.getText().toString()));
        }
    }

    @Override
    protected void processTaskFinish(Integer action, Object result) {
        if (action == 27) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /** LinkedIn OAuth2 authorization-code flow against the sign-in service of the settings. */
    static class LinkedinService implements OtherService {
        private final ValrerenContext vc = ValrerenContext.getInstance();
        private final String username;
        private final String password;
        private final String loginError;

        LinkedinService(String username, String password) {
            this.username = username;
            this.password = password;
            loginError = vc.getContext().getString(R.string.linkedin_login_error);
        }

        @Override
        public String login() throws IOException {
            String redirect = vc.getConfigString("com.valreren.app.LINKEDIN_URL_REDIRECT");
            String clientId = vc.getPrivateAppConfig().getLinkedinClientId();
            String state = UUID.randomUUID().toString();
            // The service answers the sign-in with a redirect to redirect_uri?code=..&state=..
            HttpURLConnection c = http(vc.getConfigString("com.valreren.app.LINKEDIN_URL_AUTHORIZE"),
                    form("response_type", "code", "client_id", clientId, "redirect_uri", redirect,
                            "state", state, "username", username, "password", password), null);
            String location = c.getResponseCode() / 100 == 3 ? c.getHeaderField("Location") : null;
            Uri uri = location == null ? null : Uri.parse(location);
            if (uri == null || uri.getQueryParameter("code") == null || !state.equals(uri.getQueryParameter("state"))) {
                return null;
            }
            c = http(vc.getConfigString("com.valreren.app.LINKEDIN_URL_TOKEN"),
                    form("grant_type", "authorization_code", "code", uri.getQueryParameter("code"),
                            "redirect_uri", redirect, "client_id", clientId,
                            "client_secret", vc.getPrivateAppConfig().getLinkedinClientSecret()), null);
            if (c.getResponseCode() != 200) {
                return null;
            }
            String token = new Gson().fromJson(read(c), JsonObject.class).get("access_token").getAsString();
            c = http(vc.getConfigString("com.valreren.app.LINKEDIN_URL_PROFILE"), null, token);
            return c.getResponseCode() == 200 ? read(c) : null;
        }

        @Override
        public String getLoginError() {
            return loginError;
        }

        @Override
        public String getType() {
            return "linkedin";
        }
    }

    /** Opens url: a form POST when form is not null (else a GET), with a bearer token when given. */
    static HttpURLConnection http(String url, String form, String bearer) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setConnectTimeout(20000);
        c.setReadTimeout(20000);
        if (bearer != null) {
            c.setRequestProperty("Authorization", "Bearer " + bearer);
        }
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
        }
        return c;
    }

    /** URL-encoded form of names and values. */
    static String form(String... namesAndValues) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            sb.append(i == 0 ? "" : "&").append(namesAndValues[i]).append('=')
                    .append(URLEncoder.encode(namesAndValues[i + 1] == null ? "" : namesAndValues[i + 1], "UTF-8"));
        }
        return sb.toString();
    }

    /** The body of a successful answer. */
    static String read(HttpURLConnection c) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.toString("UTF-8");
    }
}
