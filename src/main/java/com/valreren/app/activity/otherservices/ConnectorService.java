package com.valreren.app.activity.otherservices;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Login through the connector service (apps whose type_login is "connector"): the credentials are
 * checked by the connector (meta-data CONNECTOR_URL_LOGIN), whose profile JSON then logs the user
 * in the app.
 */
public class ConnectorService implements OtherServiceActivity.OtherService {

    private final String username;
    private final String password;
    private final String loginError;

    public ConnectorService(String username, String password) {
        this.username = username;
        this.password = password;
        loginError = ValrerenContext.getInstance().getContext().getString(R.string.user_password_invalid);
    }

    @Override
    public String login() throws IOException {
        HttpURLConnection c = OtherServiceActivity.http(ValrerenContext.getInstance()
                        .getConfigString("com.valreren.app.CONNECTOR_URL_LOGIN"),
                OtherServiceActivity.form("username", username, "password", password), null);
        return c.getResponseCode() == 200 ? OtherServiceActivity.read(c) : null;
    }

    @Override
    public String getLoginError() {
        return loginError;
    }

    @Override
    public String getType() {
        return "connector";
    }
}
