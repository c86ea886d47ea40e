package com.valreren.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import com.valreren.app.R;
import com.valreren.app.api.CheckWallGardenTask;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskFragmentListener;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.event.CheckWallGardenEvent;
import com.valreren.app.event.SynAppEventEvent;
import com.valreren.app.model.Section;
import com.valreren.app.utils.UITools;
import com.squareup.otto.Subscribe;

/**
 * Syncs the current event behind a progress dialog. Whichever bus event arrives first opens home
 * (or the section of the extra from_section, after a sync) and closes this screen, and the other
 * opens nothing more; a failed sync is alerted and closes it.
 */
public class SyncAppActivity extends FragmentActivity implements ApiTaskFragmentListener {
	 
	ValrerenContext valrerenContext = ValrerenContext.getInstance();
	ImageView splash;
	/**
	 * Guards against registering with the bus again on later resumes of the same instance.
	 */
	boolean registered = false;

	protected static final String TAG_TASK_FRAGMENT = "task_fragment";
	protected ApiTaskFragment apiTaskFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		splash = (ImageView) findViewById(R.id.splash);
		// Unlike SplashActivity, this needs the app and its splash to be set.
		splash.setImageBitmap(valrerenContext.getPhotoManager().getBitMapCache(valrerenContext.getApp().splash, null));
		
		FragmentManager fm = getSupportFragmentManager();
		apiTaskFragment = (ApiTaskFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
		if (apiTaskFragment == null) {
			apiTaskFragment = new ApiTaskFragment();
			apiTaskFragment.setShowDialog(true);
			apiTaskFragment.setProgressDialogType(ApiTaskFragment.DIALOG_HORIZONTAL);
			fm.beginTransaction().add(apiTaskFragment, TAG_TASK_FRAGMENT).commit();
		}  

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (!registered) {
			ValrerenApplication.bus.register(this);
			registered = true;
		}
		
		// The sync and the wall-garden check start again on every resume.
		apiTaskFragment.sync(valrerenContext.getCurrentAppEvent());
		new CheckWallGardenTask().execute();
	}

	@Override
	public void onTaskFinished(Integer action, Object object, ApiException ex) {
		if (action == 0 && ex != null) {
			UITools.alertUser(this, ex.mustAlertUser() ? ex.getMessage() : getString(R.string.sync_error), true,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}, null);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A closed screen must not react to later syncs (e.g. home's version check).
		if (registered) {
			ValrerenApplication.bus.unregister(this);
		}
	}

	@Override
	public ApiTaskFragment getApiTaskFragment() {
		return apiTaskFragment;
	}
	
	@Subscribe
	public void onSyncAppEventEvent(SynAppEventEvent event) {
		valrerenContext.setCurrentAppEvent(event.getEvent());
		String name = valrerenContext.getPrivateAppConfig().getAPP_NAME();
		// Records the app name only once, so the downloaded list holds no duplicates.
		if(!valrerenContext.isAppDownloaded(name)) {
			valrerenContext.addAppDownloaded(name);
		}
		// The wall-garden event may have opened home already.
		if (isFinishing()) {
			return;
		}

		Intent i = new Intent(SyncAppActivity.this, HomeActivity.class);
		Section from = getIntent().hasExtra("from_section") ? (Section) valrerenContext.getDatabaseManager()
				.getSectionRepository().findOneById(getIntent().getStringExtra("from_section")) : null;
		if (from != null && from.getActivityByType() != null) {
			// Replaces the section screen that asked for the sync, if it is still open.
			i = new Intent(this, from.getActivityByType()).putExtra("section_id", from.id).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		startActivity(i);
		finish();
	}
	
	@Subscribe
	public void onCheckWallGardenEvent(CheckWallGardenEvent event) {
		// The sync event may have opened home already.
		if (isFinishing()) {
			return;
		}
		Intent i = new Intent(SyncAppActivity.this, HomeActivity.class);
		startActivity(i);
		finish();
	}

}
