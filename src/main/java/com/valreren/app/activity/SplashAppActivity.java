/*
 * Decides at start-up whether a named app should be loaded. A non-empty LOAD_APP_NAME config
 * string forwards straight to MainActivity with that name and closes this screen. An empty one
 * shows the splash layout and attaches a SplashAppFragment.
 */
package com.valreren.app.activity;

import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.fragment.SplashAppFragment;

public class SplashAppActivity extends FragmentActivity {

	protected static final String TAG_TASK_FRAGMENT = "task_fragment";

	protected SplashAppFragment splashAppFragment;
	

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ValrerenContext valrerenContext = ValrerenContext.getInstance();
		// An empty config string is mapped to null, so only a non-empty name counts: "" stays here
		// on the splash, "demo" goes to MainActivity with load_app "demo".
		String appName = valrerenContext.getConfigString("com.valreren.app.LOAD_APP_NAME").equals("") ? null : valrerenContext.getConfigString("com.valreren.app.LOAD_APP_NAME");
		//No app to load, we continue load splash
		if (appName == null) {
			setContentView(R.layout.activity_splash_app);

			View background = findViewById(R.id.background);
			if (background != null) {
				// Color.parseColor throws IllegalArgumentException if the configured value is not
				// a colour string it can parse.
				background.setBackgroundColor(Color.parseColor(valrerenContext.getAppSplashBackground()));
			}

			View splash = findViewById(R.id.splash);
			View alternateSplash = findViewById(R.id.alternateSplash);

			// The alternate splash replaces the normal one; both views are used without a null
			// check, so the layout must define them.
			if (valrerenContext.isAlternateSplash()) {
				splash.setVisibility(View.GONE);
				alternateSplash.setVisibility(View.VISIBLE);
			}

			//Initialize the splash fragment
			FragmentManager fm = getFragmentManager();
			// This uses the platform fragment manager, not the support one, and reuses a fragment
			// restored by tag after recreation so only one is attached.
			splashAppFragment = (SplashAppFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
			if (splashAppFragment == null) {
				splashAppFragment = new SplashAppFragment();
				fm.beginTransaction().add(splashAppFragment, TAG_TASK_FRAGMENT).commit();
			}
			

		}
		else {
			Intent i = new Intent(SplashAppActivity.this, MainActivity.class);
			i.putExtra("load_app", appName);
			startActivity(i);
			// finish removes this screen so Back from MainActivity does not land on it.
			finish();
		}

	}



}
