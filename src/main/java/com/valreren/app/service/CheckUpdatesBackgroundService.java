package com.valreren.app.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;

import com.valreren.app.api.ApiAppConfigTask;
import com.valreren.app.api.ApiAttendeeProfileTask;
import com.valreren.app.api.ApiAttendeeSyncTask;
import com.valreren.app.api.ApiCheckNotificationsTask;
import com.valreren.app.api.ApiCommentsCheckUnreadTask;
import com.valreren.app.api.ApiLoadMessagesThreadTask;
import com.valreren.app.api.ApiSurveySyncTask;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.backgroundtask.manager.ManagerTask;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.User;
import com.valreren.app.utils.Tools;

import java.util.Date;

/**
 * The Handlers are created when the service is constructed, so they bind to that thread's looper
 * (the main thread). The loops keep running there after onHandleIntent returns.
 */
public class CheckUpdatesBackgroundService extends IntentService {
	/**
	 * 300000 ms is 5 minutes.
	 */
	private static final int INTERVAL = 300000; //tiempo en milliseconds entre sincronizaciones.
	private static final int CHECK_COMMENTS_INTERVAL = 300000; //tiempo en milliseconds para chequear comentarios nuevos.
	/**
	 * 60000 ms is 1 minute.
	 */
	private static final int BACKGROUND_KEEP_ALIVE = 60000; // 1 minuto, el tiempo que se mantendra el servicio vivo despues que la app deje de ser visible.
	ValrerenContext valrerenContext = ValrerenContext.getInstance();
	ManagerTask managerTask = valrerenContext.getManagerTask();
	Handler mHandler = new Handler();
	User user;
	Handler mHandlerComments = new Handler();
	
	/**
	 * Setting this to true stops both loops at their next run. initBackgroundService resets it to
	 * false.
	 */
	public static boolean forzeStop = false;
		
	public CheckUpdatesBackgroundService() {
		super("CheckUpdatesBackgroundService");
	}
	
	/**
	 * Each run syncs and reschedules itself after INTERVAL. Once stopped, or after the app has
	 * been hidden longer than BACKGROUND_KEEP_ALIVE, it clears the init flag and stops the
	 * service.
	 */
	Runnable mHandlerTask = new Runnable () {
		 
	    @Override 
	    public void run() {
	    	if (!forzeStop && canKeepAlive()) {
		    	checkUpdates();		    	
		    	mHandler.postDelayed(mHandlerTask, INTERVAL); 
	    	} else {
	    		ValrerenContext.setBackgroundServiceInit(false);
	    		mHandler.removeCallbacks(mHandlerTask); 
	    		stopSelf();
	    	}
	    }
	};
	
	Runnable mHandlerCommentsTask = new Runnable () {
		 
	    @Override 
	    public void run() {
	    	if (!forzeStop && canKeepAlive()) {
	    		checkComments();	
		    	mHandlerComments.postDelayed(mHandlerCommentsTask, CHECK_COMMENTS_INTERVAL); 
	    	} else {
	    		ValrerenContext.setBackgroundServiceInit(false);
	    		mHandlerComments.removeCallbacks(mHandlerCommentsTask); 
	    		stopSelf();
	    	}
	    }
	};
	
	/**
	 * Se encarga de realizar el check de los nuevos comentarios.
	 */
	private void checkComments() {
		
		// Checks only when connected, with a current event and a logged-in user; getUser must not
		// return null.
		if (Tools.existConnection(this) && valrerenContext.getCurrentAppEvent() != null
		 && valrerenContext.getUserManager().getUser().getLogged()) {
			managerTask.addTask(new ApiCommentsCheckUnreadTask(valrerenContext.getCurrentAppEvent(), valrerenContext.getLastCheckComments(), null));
			managerTask.launch();
		}
	}
	
	private void checkUpdates() {
		// Solo se sincroniza con conexión y si la app no es privada o el usuario está logueado.
		if (Tools.existConnection(this) && (!valrerenContext.getApp().privateApp || valrerenContext.getUserManager().getUser().getLogged())) {
			valrerenContext.getApiManager().deleteToken();
			try {
				user = valrerenContext.getUserManager().getUser();
				managerTask.addTask(new ApiAppConfigTask(null));
				managerTask.launch();
				
				valrerenContext.getGcmManager().registerDevice();
			
				//verifico las notificaciones globales.
				if (valrerenContext.isMultiEvent()) {
					managerTask.addTask(new ApiCheckNotificationsTask(null, null));
					managerTask.launch();
				}
				
				//verifico las notificaciones del event actual.
				if (valrerenContext.getCurrentAppEvent() != null)  {
					final AppEvent appEvent = valrerenContext.getCurrentAppEvent();
					managerTask.addTask(new ApiCheckNotificationsTask(null, appEvent));
					managerTask.launch();
					
					//actualizo los attendees del evento.
					managerTask.addTask(new ApiAttendeeSyncTask(null, appEvent));
					managerTask.launch();
					
					//actualizo las surveys del evento.
					managerTask.addTask(new ApiSurveySyncTask(null, appEvent));
					managerTask.launch();
					
					//obtengo el estado del attendee solo si está logueado.
					if (user.getLogged()) {
						managerTask.addTask(new ApiAttendeeProfileTask(null));
						managerTask.launch();
					}
					
				}
				
				//si la app permite mensajes, cargo los threads de mensajes.
				if (user.getLogged() && valrerenContext.getApp().allowMessages) {
					managerTask.addTask(new ApiLoadMessagesThreadTask(null));
					managerTask.launch();				
				}
				
			} catch (final Exception ex) {
				Tools.logErrorMessage(ex.getMessage());
			}
		}
	}
	
	/**
	 * True while an activity is visible or within 60 s of the last visible timestamp. For example,
	 * hidden 59 s ago keeps the service alive; hidden 61 s ago stops it.
	 */
	private boolean canKeepAlive() {
		final Date now = new Date();
		
		return ValrerenApplication.isActivityVisible() ||
			   (now.getTime() - ValrerenApplication.getLastActivityVisibleTimeStamp()) <= BACKGROUND_KEEP_ALIVE;
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
	    Tools.logMessage("init background service");
	    // Both loops start immediately on the intent, and each then reschedules itself.
	    mHandlerTask.run(); 
	    mHandlerCommentsTask.run();
	}
	
	@Override
	public void onDestroy() {
		Tools.logErrorMessage("finish background service");
		// Runs as soon as onHandleIntent returns, before the loops see a stop; initBackgroundService
		// resets the flag for a later start.
		forzeStop = false;
		super.onDestroy();
	}
}
