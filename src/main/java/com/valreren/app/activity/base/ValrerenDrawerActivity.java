package com.valreren.app.activity.base;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.ViewGroup;

import com.valreren.app.R;
import com.valreren.app.fragment.navigation.NavigationDrawerFragment;

/**
 * A screen inside the navigation drawer: the subclass's layout goes into the drawer layout's
 * content frame, and the NavigationDrawerFragment of that layout is set up.
 */
public abstract class ValrerenDrawerActivity extends ValrerenActionBarActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    protected NavigationDrawerFragment navigationDrawerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!grantedAccess) {
            return;
        }
        setContentView(R.layout.activity_drawer);
        getLayoutInflater().inflate(getContentViewLayout(), (ViewGroup) findViewById(R.id.content_frame));
        navigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        navigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
        // Screens with an up arrow keep it; the drawer then opens by swiping only.
        navigationDrawerFragment.setDrawerIndicatorEnabled(isActiveDrawer());
        if (isActiveDrawer()) {
            // support-v4's toggle cannot reach AppCompat's action bar: its drawer image is set here.
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_drawer);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (grantedAccess) {
            // The updates stop once the app has been hidden a while; a return starts them again.
            valrerenContext.initBackgroundService();
        }
    }

    /** The layout of the screen's own content. */
    protected abstract int getContentViewLayout();

    /** Whether the home button toggles the drawer (rather than going back). */
    public boolean isActiveDrawer() {
        return !isDisplayHomeAsUpEnabled();
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Nothing to do: each drawer row starts its section itself (SectionManager).
    }
}
