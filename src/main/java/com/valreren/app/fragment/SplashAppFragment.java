package com.valreren.app.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.valreren.app.activity.AppListActivity;

/**
 * Headless, retained worker of the container splash: after a short pause it opens the app list
 * and finishes the splash. AppListActivity itself sends a private container without apps to
 * MainActivity (the code screen).
 */
public class SplashAppFragment extends Fragment {

    private static final long SPLASH_MS = 1500;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable leave = new Runnable() {
        @Override
        public void run() {
            Activity activity = getActivity();
            if (activity != null) {
                activity.startActivity(new Intent(activity, AppListActivity.class));
                activity.finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained, so a rotation does not restart the pause.
        setRetainInstance(true);
        handler.postDelayed(leave, SPLASH_MS);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(leave);
        super.onDestroy();
    }
}
