/*
 * Downloads an app's private configuration of client credentials and integration keys, then saves
 * it locally under the app name found in the response. doAction queries by app name when one is
 * given, otherwise by container code. Any status other than 200 ends in AppNotExistsApiException.
 * The JSON body is read with org.json and each field is copied into a PrivateAppConfig, which is
 * saved through the context and then loaded back so the context picks up the new values. Every
 * path that does not throw returns null.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.exception.AppNotExistsApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.config.PrivateAppConfig;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AppPrivateConfigTask extends ApiTask {
	/**
	 * urlPrefix is the API base the query path is appended to; appName and appContainerCode are
	 * alternative ways to name the app.
	 */
	private String urlPrefix, appContainerCode, appName;
	
	public AppPrivateConfigTask(ApiTaskListener listener, String url_prefix, String app_container_code, String app_name) {
		super(listener);
		urlPrefix=url_prefix;
		appContainerCode=app_container_code;
		appName=app_name;
	}

	@Override
	protected Object doAction() throws ApiException, IOException {
		
		//build url call
		HttpClient httpClient = new DefaultHttpClient();
		// When appName is null, appContainerCode is encoded instead, and URLEncoder.encode needs a
		// non-null value, so at least one of the two must be set.
		String url;
		// appName takes precedence; the container code is sent only when appName is null. The
		// value is URL-encoded.
		if(appName==null){
			url=urlPrefix.concat("/api/o/app-private-config?app-container-code=").concat(URLEncoder.encode(appContainerCode, "UTF-8"));
		}else{
			url=urlPrefix.concat("/api/o/app-private-config?app-name=").concat(URLEncoder.encode(appName, "UTF-8"));
		}
		HttpGet httpGet = new HttpGet(url);
		
		HttpResponse response = httpClient.execute(httpGet);
		
		HttpEntity entity = response.getEntity();
		int code = response.getStatusLine().getStatusCode();
		
		// Checked before the body is read, so an error response is never parsed or saved.
		if(code != 200){
			throw new AppNotExistsApiException();			
		}
		
		// A 200 with no entity saves nothing and still returns null.
		if (entity != null) {
			String responseString = EntityUtils.toString(entity, "UTF-8");
			
			JSONObject jObject;
			String app_name, CLIENT_ID, CLIENT_SECRET, FLURRY_API_KEY, LINKEDIN_CLIENT_ID, LINKEDIN_CLIENT_SECRET;
			// getString throws JSONException for any missing key, including
			// has_linkedin_integration, whose value is not kept. Any such failure becomes a plain
			// ApiException and nothing is saved.
			try {
				jObject = new JSONObject(responseString);
				app_name=jObject.getString("name");
				CLIENT_ID=jObject.getString("oauth_client_id");
				CLIENT_SECRET=jObject.getString("oauth_client_secret");
				FLURRY_API_KEY=jObject.getString("flurry_key_android");
				jObject.getString("has_linkedin_integration");
				LINKEDIN_CLIENT_ID=jObject.getString("linkedin_client_id");
				LINKEDIN_CLIENT_SECRET=jObject.getString("linkedin_client_secret");
				
			} catch ( JSONException e) {
				e.printStackTrace();
				throw new ApiException();
			}
			PrivateAppConfig privAppConfig = new PrivateAppConfig();
			privAppConfig.setCLIENT_ID(CLIENT_ID);
			privAppConfig.setCLIENT_SECRET(CLIENT_SECRET);
			privAppConfig.setFLURRY_API_KEY(FLURRY_API_KEY);
			privAppConfig.setLINKEDIN_CLIENT_ID(LINKEDIN_CLIENT_ID);
			privAppConfig.setLINKEDIN_CLIENT_SECRET(LINKEDIN_CLIENT_SECRET);
			privAppConfig.setGCM_SENDER_ID("YOUR_GCM_SENDER_ID");
			privAppConfig.setAPP_NAME(app_name);
			// The key is the name from the response, not the appName argument, which is null when
			// the container code was used.
			valrerenContext.saveLocalPrivateAppConfig(app_name, privAppConfig);
			//load again to re-init
			valrerenContext.loadLocalPrivateAppConfig(app_name);
		}			
		return null;
	}

	@Override
	protected Integer getAction() {
		return 39;
	}
}
