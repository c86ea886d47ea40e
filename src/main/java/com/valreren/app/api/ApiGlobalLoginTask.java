/*
 * Logs in with a global password. It builds a client for the password and drops the stored token,
 * then takes a global token and posts the basic data to the event endpoint. The returned events
 * are merged into the local repository, and only after that succeeds is the password saved on the
 * user. An ApiException during posting or parsing deletes the token again and is rethrown. The
 * task returns null, so nothing is posted on the bus.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.manager.ApiManager;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.User;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.EventsParser;
import com.valreren.app.repository.AppEventRepository;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;

public class ApiGlobalLoginTask extends ApiTask {

	String password;
	public ApiGlobalLoginTask(ApiTaskListener listener, String password) {
		super(listener);
		this.password = password;
	}
	
	@Override
	protected Object doAction() throws ApiException, IOException {
        ApiManager manager = valrerenContext.getApiManager();

        // Obtenemos cliente
        OAuth2Client client = manager.getClient(null, null, password);

        // URL
        String url = ApiConst.URL_EVENT;

        // Borrando el token
        manager.deleteToken();

        // Obtained outside the try, so a failure here does not reach the token-deleting catch
        // below.
        Token token = client.getGlobalAccessToken();

        // DATA
        List<NameValuePair> data = valrerenContext.getBasicData(null);
        try {

            // Obtenemos respuesta
            String response = token.postResource(client, token, url, data);

            // Parseamos respuesta
            EventsParser events = new EventsParser(response);

            events.parser();

            AppEventRepository appEventRepository = valrerenContext.getDatabaseManager().getAppEventRepository();
            AppEvent appEvent;
            for (AppEvent eventoParser : events.events) {
                appEvent = (AppEvent) appEventRepository.findOneById(eventoParser.id);

                // Agregando nuevo al repositorio
                if (appEvent == null) {
                    appEventRepository.create(eventoParser);
                } else if (!appEvent.downloaded) { // No se actualiza cuando esta descargado
                    appEventRepository.update(eventoParser);
                }
            }
            User user = valrerenContext.getUserManager().getUser();
            user.setGlobalPassword(password);
            valrerenContext.getUserManager().saveUser(user);
            
        }catch(ApiException e) {
	        // Only ApiException is caught; an IOException from postResource leaves the method
	        // without this delete.
	        manager.deleteToken();
	        throw e;
        }

        return null;

    }


	@Override
	protected Integer getAction() {
		// Task id "task_34".
		return 34;
	}

}
