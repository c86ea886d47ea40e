/*
 * Shows the app's splash image and, once the app is marked installed, waits about a second after
 * each resume before choosing the first real screen and closing itself. A headless ApiTaskFragment
 * is attached without a dialog, and an action 0 that finishes without error leads to the same
 * launch. launchApp picks the target from multi-event state and config, passes on any notification
 * from the launching intent, then finishes so the splash leaves the back stack.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import com.valreren.app.R;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskFragmentListener;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.application.config.AppPreferences;
import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.manager.UserManager;
import com.valreren.app.service.Notification;

public class SplashActivity extends FragmentActivity implements ApiTaskFragmentListener {

	ValrerenContext valrerenContext = ValrerenContext.getInstance();
	ImageView splash;

	protected static final String TAG_TASK_FRAGMENT = "task_fragment";
	protected ApiTaskFragment apiTaskFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		splash = (ImageView) findViewById(R.id.splash);
		// Each link is checked because no app may be loaded yet, or it may have no splash set; in
		// those cases the ImageView is left untouched.
		if (splash != null && valrerenContext.getApp() != null && valrerenContext.getApp().splash != null) {
			splash.setImageBitmap(valrerenContext.getPhotoManager().getBitMapCache(valrerenContext.getApp().splash, null));
		}
		
		//Initialize the api task fragment
		FragmentManager fm = getSupportFragmentManager();
		// After the activity is recreated, the fragment manager restores the fragment it added, so
		// it is looked up by tag first; adding a new one every time would attach a second task
		// fragment.
		apiTaskFragment = (ApiTaskFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
		if (apiTaskFragment == null) {
			apiTaskFragment = new ApiTaskFragment();
			// Splash work runs silently, with no progress dialog over the image.
			apiTaskFragment.setShowDialog(false);
			fm.beginTransaction().add(apiTaskFragment, TAG_TASK_FRAGMENT).commit();
		}
	}
	
	private void launchApp() {
		Intent i;
		// Multi-event apps with downloaded events go to the user's event list; otherwise the
		// config flag picks between browsing all events and typing an event code.
		if (valrerenContext.isMultiEvent()) {
			if (valrerenContext.getAppEventManager().hasEventsDownloaded()) {
				i = new Intent(SplashActivity.this, MyEventsActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
			} else {
				boolean ASK_FOR_EVENT_CODE_ON_LAUNCH = valrerenContext.getConfigBoolean("com.valreren.app.CNF_ASK_FOR_EVENT_CODE_ON_LAUNCH");
				if (!ASK_FOR_EVENT_CODE_ON_LAUNCH) {
					i = new Intent(SplashActivity.this, AllEventsActivity.class);
				} else {
					i = new Intent(SplashActivity.this, EnterCodeEventActivity.class);
				}
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
		} else {
			UserManager userManager = valrerenContext.getUserManager();
			Boolean privateApp = valrerenContext.getApp().privateApp;
			userManager.getUser();
			i = new Intent(SplashActivity.this, HomeActivity.class);
			// NEW_TASK with CLEAR_TASK empties the task so home becomes its root and Back cannot
			// return to earlier screens.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
		// A notification parsed from the launching intent is passed on through the chosen intent
		// only when it is not empty.
		Notification notification = Notification.getNotificationFromIntent(getIntent());
		if (!notification.isEmpty()) {
			notification.populateIntent(i);
		}
		
		startActivity(i);
		finish();
	}
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
		AppPreferences appPreferences = valrerenContext.getAppPref();
		// Nothing launches until the app is installed; a missing database version is first set to
		// the current one and saved.
		if (appPreferences.config.installed) {
			if (appPreferences.config.databaseVersion == null) {
				appPreferences.config.databaseVersion = DatabaseHelper.DATABASE_VERSION;
				appPreferences.save();
			}
			new AsyncTask() {

				@Override
				protected Object doInBackground(Object[] params) {
					try {
						// The sleep runs on a background thread, so the splash stays up without
						// blocking the UI thread; onPostExecute then runs back on the UI thread.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					super.onPostExecute(result);
					// An earlier resume's wait may have launched already, or this screen is gone.
					if (!isFinishing() && !isDestroyed()) {
						launchApp();
					}
				}

			}.execute();

		}
	}

	@Override
	public void onTaskFinished(Integer action, Object object, ApiException ex) {
		if (ex == null) {
			// Only action 0 is handled; other actions and any error are ignored here.
			switch (action) {
				case 0:
					launchApp();
					break;
			}
		}
	}

	@Override
	public ApiTaskFragment getApiTaskFragment() {
		return apiTaskFragment;
	}

}
