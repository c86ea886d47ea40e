/*
 * Synchronizes the local app store with the container's app list while the context is in global
 * mode. doAction first fetches every container app. If any apps were downloaded by code, it then
 * fetches those by id in a second call, and both calls must succeed before anything is written. It
 * then deletes apps not downloaded, marks all remaining apps as missing, and rewrites each fetched
 * app and its events through proccessApps, which clears the missing flag on each app it stores.
 * ContainerInfo, App and Event are the Gson shapes of the JSON and are also read by
 * AppContainerDataTask.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.AppEvent;
import com.valreren.app.repository.AppRepository;
import com.valreren.app.utils.Tools;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class AppsTask extends ApiTask {
	private final Gson gson;
	private String urlPrefix;
	
	public AppsTask(ApiTaskListener listener, String _urlPrefix) {
		super(listener);
		urlPrefix=_urlPrefix;
		gson = new Gson();
	}

	@Override
	protected Object doAction() throws ApiException, IOException {
		if(!valrerenContext.isGlobalMode()){
			return null;
		}
	
		AppRepository appRepository=valrerenContext.getDatabaseManager().getAppRepository();
		//obtain the container apps
		
		HttpClient httpClient = new DefaultHttpClient();
		
		String url=urlPrefix.concat("/api/o/container/" + valrerenContext.getContainerId() + "?language=" + valrerenContext.getLanguage());
		
		HttpGet httpGet = new HttpGet(url);
		HttpResponse response = httpClient.execute(httpGet);
		HttpEntity entity = response.getEntity();
		int code = response.getStatusLine().getStatusCode();
		
		// Stays empty when no apps were downloaded, so the first proccessApps call then writes
		// nothing.
		ArrayList<App> featured_apps=new ArrayList<App>();
		ArrayList<App> apps = new ArrayList<App>();
		if (code == 200 && entity != null) {
			String responseString = EntityUtils.toString(entity, "UTF-8");
			Tools.logMessage(responseString);
			ContainerInfo containerInfo = gson.fromJson(responseString, ContainerInfo.class);
			apps = containerInfo.apps;
		} else {
			// A failed call tells nothing of the container's apps, so the stored ones are kept.
			throw new ApiException("container apps not loaded");
		}
		// Global mode is checked again after each network step, so a change during a call stops
		// the task before any write.
		if(!valrerenContext.isGlobalMode()){
			return null;
		}
		
		ArrayList<com.valreren.app.model.App> apps_downloaded=appRepository.findDownloadedByCode();
		//obtain the downloaded apps from the servers and autoupdate them
		if(apps_downloaded.size()>0){
			// Builds one query with an app-ids[] pair per downloaded app. For example, ids a and b
			// with language en give ?app-ids[]=a&app-ids[]=b&language=en, and the & left by the
			// loop joins the language pair.
			String url_downloaded=urlPrefix.concat("/api/o/container/" + valrerenContext.getContainerId() + "?");
			for (com.valreren.app.model.App ap:apps_downloaded){
				url_downloaded=url_downloaded.concat("app-ids[]=").concat(ap.id).concat("&");
			}
			url_downloaded=url_downloaded.concat("language=" + valrerenContext.getLanguage());
			//call to the api
			HttpGet httpGetDowloaded = new HttpGet(url_downloaded);
			HttpResponse responseDowloaded = httpClient.execute(httpGetDowloaded);
			HttpEntity entityDownloaded = responseDowloaded.getEntity();
			int codeDownloaded = responseDowloaded.getStatusLine().getStatusCode();
			
			
			
			if (codeDownloaded == 200 && entityDownloaded != null) {
				
				String responseString = EntityUtils.toString(entityDownloaded, "UTF-8");
				ContainerInfo containerInfo = gson.fromJson(responseString, ContainerInfo.class);
				featured_apps =containerInfo.apps;
			} else {
				// Nothing is written either, so the downloaded apps are not marked missing.
				throw new ApiException("downloaded apps not loaded");
			}
		}
		//The installed not downloaded from the code are deleted
		if(!valrerenContext.isGlobalMode()){
			return null;
		}
		// markAsMissingAll must run before proccessApps, because only apps present in the
		// responses get missing reset to false.
		appRepository.deleteNotDownloaded();
		appRepository.markAsMissingAll();
	
		// Downloaded apps go first with show_in_container false. Any of them that is also in the
		// container list is then rewritten by the second call with true.
		proccessApps(featured_apps,false);
		proccessApps(apps,true);
		
		return apps;
	}

	private void proccessApps(ArrayList<App> apps,boolean show_in_container){
		if(apps!=null){
			AppRepository appRepository=valrerenContext.getDatabaseManager().getAppRepository();
			for(int x=0;x<apps.size();x++){
				com.valreren.app.model.App ap;
				// An IllegalStateException from the repository cancels the task and skips the
				// remaining apps; apps already written stay as they are.
				try{
					ap=appRepository.findOneById(apps.get(x).id);
				}catch(IllegalStateException e){
					this.cancel(true);
					return;
				}
				boolean found=true;
				if(ap==null){
					ap=new com.valreren.app.model.App();
					found=false;
				}
				ap.id=apps.get(x).id;
				ap.name=apps.get(x).name;
				ap.title=apps.get(x).title;
				ap.icon=apps.get(x).icon_url;
				ap.splash=apps.get(x).splash_url;
				ap.screen_shot_1=apps.get(x).screen_shot_1;
				ap.screen_shot_2=apps.get(x).screen_shot_2;
				ap.show_in_container=show_in_container;
				ap.description=apps.get(x).description;
				ap.organizer=apps.get(x).organizer;
				ap.missing=false;
				ap.horizontal_photo_url=apps.get(x).horizontal_photo_url;
				//save dates
				//events
				try{
					valrerenContext.getDatabaseManager().getAppEventRepository().deleteAllForAppId(ap.id);
				}catch(IllegalStateException e){
					this.cancel(true);
					return;
				}
				
				// Each stored event id is the app id and the event id joined by an underscore, so
				// app a with event 7 gives a_7. Seconds are multiplied by 1000 to get
				// milliseconds. The app's own event dates end up as those of the last event in the
				// list.
				for(Event ev:apps.get(x).events){
					AppEvent appEvent=new AppEvent();
					appEvent.id=ap.id.concat("_").concat(ev.id);
					appEvent.dateFrom=new Date((long)ev.date_from*1000);
					appEvent.dateTo=new Date((long)ev.date_to*1000);
					appEvent.timezone=ev.timezone;
					appEvent.app_id=ap.id;
					appEvent.event_id=ev.id;
					//UPDATE APP
					ap.event_date_from=appEvent.dateFrom;
					ap.event_date_to=appEvent.dateTo;
					valrerenContext.getDatabaseManager().getAppEventRepository().create(appEvent);
				}
				
				// An app that was found is updated; a new app is created.
				if(found){
					valrerenContext.getDatabaseManager().getAppRepository().update(ap);
				}else{
					valrerenContext.getDatabaseManager().getAppRepository().create(ap);
				}

			}
		}
	}

	

	@Override
	protected Integer getAction() {
		return 40;
	}
	
	/**
	 * Gson fills these by field name, so each field must match its JSON key.
	 */
	public class ContainerInfo{
		public String name;
		public ArrayList<App> apps;
	}
	public class App{
		public String id;
		public String name;
		public String title;
		public String icon_url;
		public String splash_url;
		public String screen_shot_1;
		public String screen_shot_2;
		public String description;
		public String organizer;
		public String horizontal_photo_url;
		public ArrayList<Event> events;
	}
	public class Event{
		public String id;
		/**
		 * Seconds, as proccessApps multiplies these by 1000 to build a Date.
		 */
		public Long date_from;
		public Long date_to;
		public String timezone;
	}
}
