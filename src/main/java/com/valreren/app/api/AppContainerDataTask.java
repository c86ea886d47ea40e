/*
 * Fetches one app from the container API by its code and stores it locally, replacing the events
 * stored for it. doAction builds a GET URL from the configured API prefix, the container id, the
 * URL-encoded code and the language. It parses the JSON body with Gson into the container shapes
 * declared in AppsTask and uses only the first app listed. That app is updated or created in the
 * app repository, flagged as found by code, and returned; a failed or empty response ends in
 * AppNotExistsApiException.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.exception.AppNotExistsApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.App;
import com.valreren.app.model.AppEvent;
import com.valreren.app.repository.AppRepository;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class AppContainerDataTask extends ApiTask {
	
	/**
	 * Sent as the app-code query parameter, and only in its URL-encoded form.
	 */
	private String code;
	private final Gson gson;
	
	public AppContainerDataTask(ApiTaskListener listener, String _code) {
		super(listener);
		code = _code;
		gson = new Gson();
	}

	@Override
	protected Object doAction() throws ApiException, IOException {
		String urlPrefix=valrerenContext.getConfigString("com.valreren.app.CONFIG_API_URL");
		String lang=valrerenContext.getLanguage();
		String url=urlPrefix.concat("/api/o/container/" + valrerenContext.getContainerId() + "?app-code=").concat(URLEncoder.encode(code,"UTF8")).concat("&language=").concat(lang);
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		HttpResponse response = httpClient.execute(httpGet);
		HttpEntity entity = response.getEntity();
		int statusCode = response.getStatusLine().getStatusCode();
		ArrayList<AppsTask.App> apps = new ArrayList<AppsTask.App>();
		if (statusCode == 200 && entity != null) {
			String responseString = EntityUtils.toString(entity, "UTF-8");
			AppsTask.ContainerInfo containerInfo = gson.fromJson(responseString, AppsTask.ContainerInfo.class);
			apps = containerInfo.apps;
			if(apps!=null && apps.size()>0){
				AppRepository appRepository=valrerenContext.getDatabaseManager().getAppRepository();
				String app_id=apps.get(0).id;
				App ap=appRepository.findOneById(app_id);
				// The lookup uses the first app's id, so any further apps in the response are
				// ignored; insert then picks create or update below.
				Boolean insert=true;
				if(ap!=null){
					insert=false;
				}else{
					ap=new App();
				}
				App.hydrateFromApi(ap, apps.get(0));
				ap.missing=false;
				ap.data_from_code=true;
				AppEvent evt = App.eventFromApiApp(apps.get(0));
				// Events for the app id are deleted before the app is written and the new event is
				// created after, so this response's event replaces those stored for the app.
				valrerenContext.getDatabaseManager().getAppEventRepository().deleteAllForAppId(ap.id);
				if(!insert){
					appRepository.update(ap);
				}else{
					appRepository.create(ap);
				}
				valrerenContext.getDatabaseManager().getAppEventRepository().create(evt);
				return ap;
			}
		}
		// Reached only when nothing was stored. A 200 with a null entity leaves apps as the empty
		// list, so it throws here just like a non-200 status, a null list or an empty list.
		if(statusCode != 200 || apps == null || apps.size() == 0){
			throw new AppNotExistsApiException();
			
		}
		return null;
	}
	

	@Override
	protected Integer getAction() {
		return 42;
	}
	

}
