package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.manager.ApiManager;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.User;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.RegisterParser;

import java.io.IOException;

/**
 * Logs a user in with username and password (token grant "password"), reads the attendee profile
 * and saves the user as logged. Wrong credentials end in an ApiException meant for the user.
 */
public class ApiLoginTask extends ApiTask {

    private final String username;
    private final String password;

    public ApiLoginTask(ApiTaskListener listener, String username, String password) {
        super(listener);
        this.username = username;
        this.password = password;
    }

    @Override
    protected Object doAction() throws ApiException, IOException {
        login(username, password);
        return null;
    }

    /** Gets a token for the credentials and saves the user, with the profile, as logged. */
    static Attendee login(String username, String password) throws ApiException, IOException {
        ValrerenContext context = ValrerenContext.getInstance();
        ApiManager manager = context.getApiManager();
        OAuth2Client client = manager.getClient(username, password, null);
        manager.deleteToken();
        try {
            Token token = client.getGlobalAccessToken();
            RegisterParser parser = new RegisterParser(token.postResource(client, token,
                    ApiConst.URL_ATTENDEE_PROFILE, context.getBasicData(null)));
            parser.parser();
            User user = context.getUserManager().getUser();
            user.setLogged(true);
            user.setUsername(username);
            user.setPassword(password);
            user.clearFirstOpenEvent();
            user.setAttendee(parser.getAttendee());
            context.getUserManager().saveUser(user);
            return parser.getAttendee();
        } catch (ApiException | IOException e) {
            // The token of the failed login must not serve the next calls.
            manager.deleteToken();
            throw e;
        }
    }

    @Override
    protected Integer getAction() {
        return 5;
    }
}
