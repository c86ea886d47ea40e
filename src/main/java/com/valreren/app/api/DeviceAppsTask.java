/*
 * Posts the device uuid and the ids of the user's apps to the device-apps endpoint as a UTF-8 form
 * body. The ids come from a cursor returned by the app repository's findMyApps; when it has no
 * rows, one fixed id is sent in their place. The raw HttpResponse goes back to the caller with its
 * status unread, or null when the context is not in global mode.
 */
package com.valreren.app.api;

import android.database.Cursor;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.repository.AppRepository;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class DeviceAppsTask extends ApiTask {

	public DeviceAppsTask(ApiTaskListener listener) {
		super(listener);
	}

	@Override
	protected Object doAction() throws ApiException, IOException {
		HttpClient httpClient = new DefaultHttpClient();		
		String urlPrefix=valrerenContext.getConfigString("com.valreren.app.CONFIG_API_URL");
		String url = urlPrefix.concat("/api/o/device-apps");		
		HttpPost httpPost=new HttpPost(url);

		List<NameValuePair> urlparams=new ArrayList<NameValuePair>();
		HashMap<String, Object> deviceData = valrerenContext.getDeviceData();
		urlparams.add(new BasicNameValuePair("device-uuid", (String) deviceData.get("uuid")));
		// The uuid pair is built before this check, but nothing is sent when global mode is off.
		if(!valrerenContext.isGlobalMode()){
			return null;
		}
		AppRepository appRepository= valrerenContext.getDatabaseManager().getAppRepository();
		Cursor cursor=appRepository.findMyApps();
		
		// The do-while reads the current row before moving, so findMyApps must return the cursor
		// already positioned on its first row.
		if(cursor.getCount()>0) {
			do {
				urlparams.add(new BasicNameValuePair("app-ids[]",cursor.getString(cursor.getColumnIndex("_id"))));
				
			} while(cursor.moveToNext());
		}else{
			urlparams.add(new BasicNameValuePair("app-ids[]","1234"));
		}
		// Closed before the request so the cursor is released even if the HTTP call throws.
		cursor.close();
		
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(urlparams,"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return httpClient.execute(httpPost);
	}

	@Override
	protected Integer getAction() {
		return 44;
	}

}
