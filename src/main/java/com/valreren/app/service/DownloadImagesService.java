/*
 * Downloads each image URL passed in the "urls" extra through PhotoManager.getBitMapCache, for the
 * event whose id comes in the "event_id" extra; nothing is fetched in global mode. The static
 * forzeStop flag skips the whole intent when set beforehand and ends the loop before the next URL
 * when set mid-run. It is reset after the loop.
 */
package com.valreren.app.service;

import android.app.IntentService;
import android.content.Intent;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.manager.PhotoManager;
import com.valreren.app.model.AppEvent;
import com.valreren.app.utils.Tools;

public class DownloadImagesService extends IntentService {
	public static boolean forzeStop = false;
		
	public DownloadImagesService() {
		super("DownloadImagesService");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (!forzeStop) {
			final PhotoManager photoManager = ValrerenContext.getInstance().getPhotoManager();
			ValrerenContext.getInstance().getDatabaseManager().getAppEventRepository();
			final String[] urls = intent.getStringArrayExtra("urls");
						
			if (ValrerenContext.getInstance().isGlobalMode()) {
				Tools.logErrorMessage("trying download images in global mode");
			} else {
				// Only id is filled in; getBitMapCache receives this event with each URL.
				final AppEvent appEvent = new AppEvent() {{
					id = intent.getStringExtra("event_id");
				}};
				
				if (urls != null) {
					for (String url : urls) {
						if (forzeStop) {
							break;
						}
						
						if (url != null) {
							photoManager.getBitMapCache(url, appEvent);
						} //if no es null
					} //end for
				} //end if not null
				
				// The reset happens only on the non-global path, so a stop set during global mode
				// stays set for the next intent.
				forzeStop = false;
			}
			
		}
	}
}
