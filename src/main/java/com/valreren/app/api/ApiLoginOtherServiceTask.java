/*
 * Logs the user in through an external service. The service's login result is posted with its type
 * to the external registration endpoint. The attendee in the response marks the user as logged in,
 * with username and password emptied. The token is deleted and the user saved before a new global
 * token is requested. Every ApiException is rethrown as a user-facing one, and success returns a
 * LoginOtherServiceEvent that ApiTask posts on the bus.
 */
package com.valreren.app.api;

import com.valreren.app.activity.otherservices.OtherServiceActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.event.LoginOtherServiceEvent;
import com.valreren.app.manager.ApiManager;
import com.valreren.app.manager.UserManager;
import com.valreren.app.model.User;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.RegisterParser;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApiLoginOtherServiceTask extends ApiTask{

    private OtherServiceActivity.OtherService otherService;
    /**
     * Initialized after the ApiTask constructor has set valrerenContext, so the inherited field is
     * already available here.
     */
    UserManager userManager = valrerenContext.getUserManager();

    public ApiLoginOtherServiceTask(ApiTaskListener listener, OtherServiceActivity.OtherService otherService) {
        super(listener);

        this.otherService = otherService;
    }

    @Override
    protected Object doAction() throws ApiException, IOException {
        try {
            // Obtenemos Cliente
            OAuth2Client client = valrerenContext.getApiManager().getClient();

            // Get Access Token
            Token token = client.getGlobalAccessToken();

            // Obtenemos la informacion del usuario desde el servicio externo
            String externalData = otherService.login();

            if(externalData == null) {
                // A null result from the service ends the login with the service's own error text.
                throw new ApiException(otherService.getLoginError(), true);
            }

            // URL
            String url = ApiConst.URL_REGISTER_EXTERNAL;

            List<NameValuePair> data = valrerenContext.getBasicData(null);

            data.add(new BasicNameValuePair("external_data", externalData));
            data.add(new BasicNameValuePair("type", otherService.getType()));

            // Obtenemos respuesta
            String response = token.postResource(client, token, url, data);

            // Parseamos respuesta
            RegisterParser registerParser = new RegisterParser(response);

            registerParser.parser();

            User user = userManager.getUser();

            user.setLogged(true);
            // Credentials are emptied because this login does not use username and password.
            user.setUsername("");
            user.setPassword("");
            user.clearFirstOpenEvent();
            user.setAttendee(registerParser.getAttendee());

            ApiManager manager = ValrerenContext.getInstance().getApiManager();
            manager.deleteToken();

            // Guardamos
            userManager.saveUser(user);

            // Get Token
            client.getGlobalAccessToken();
        } catch (ApiException e) {
            // Keeps the original text only when the exception is already meant for the user;
            // anything else is replaced by the service's login error. An IOException is not caught
            // here and reaches ApiTask.action.
            String message = e.mustAlertUser() ?  e.getMessage() : otherService.getLoginError();
            throw  new ApiException(message, true);
        }

        return new LoginOtherServiceEvent(otherService);
    }

    @Override
    protected Integer getAction() {
        // Task id "task_27".
        return 27;
    }
}
