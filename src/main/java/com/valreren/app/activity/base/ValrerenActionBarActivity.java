package com.valreren.app.activity.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.squareup.otto.Subscribe;
import com.valreren.app.R;
import com.valreren.app.activity.AppListActivity;
import com.valreren.app.activity.HomeActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.exception.NotAuthorizedException;
import com.valreren.app.api.exception.RetrieveAccessTokenException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskFragmentListener;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.event.NotificationEvent;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Section;
import com.valreren.app.service.Notification;
import com.valreren.app.utils.Bootstrap;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;

/**
 * Base of the event screens: runs the Bootstrap gate, keeps the retained ApiTaskFragment, paints
 * the action bar in the theme colour and, while resumed, handles push alerts and expired sessions.
 * Otto does not look at superclasses, so subclasses subscribe through their own listener objects
 * and register(..)/unregister(..).
 */
public abstract class ValrerenActionBarActivity extends AppCompatActivity implements ApiTaskFragmentListener {

    protected static final String TAG_TASK_FRAGMENT = "task_fragment";
    protected ValrerenContext valrerenContext = ValrerenContext.getInstance();
    protected ApiTaskFragment apiTaskFragment;
    /** False when Bootstrap redirected (and finished) this screen; subclasses stop setting up. */
    protected boolean grantedAccess;
    private final BusListener busListener = new BusListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        apiTaskFragment = (ApiTaskFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
        if (apiTaskFragment == null) {
            apiTaskFragment = new ApiTaskFragment();
            apiTaskFragment.setShowDialog(true);
            fm.beginTransaction().add(apiTaskFragment, TAG_TASK_FRAGMENT).commit();
        }
        grantedAccess = !isAccessChecked() || Bootstrap.init(this);
        ActionBar actionBar = getSupportActionBar();
        if (grantedAccess && actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(ColorFaker.action_bar_background_color())));
            actionBar.setDisplayHomeAsUpEnabled(isDisplayHomeAsUpEnabled());
            Section section = getSection();
            if (section != null) {
                setTitle(section.name);
            }
        }
    }

    /** Whether Bootstrap gates this screen; a screen reached before login may opt out. */
    protected boolean isAccessChecked() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        ValrerenApplication.activityResumed();
        register(busListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ValrerenApplication.activityPaused();
        unregister(busListener);
    }

    /** Whether the action bar shows the up arrow; home then acts as back. */
    protected boolean isDisplayHomeAsUpEnabled() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && isDisplayHomeAsUpEnabled()) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTaskFinished(Integer action, Object result, ApiException e) {
        if (e == null) {
            processTaskFinish(action, result);
        } else {
            processTaskFinishError(action, result, e);
        }
    }

    /** A task ended well; screens that start tasks override this. */
    protected void processTaskFinish(Integer action, Object result) {
    }

    /** A task failed: alerts its message when it is meant for the user. */
    protected void processTaskFinishError(Integer action, Object result, ApiException e) {
        if (e.mustAlertUser()) {
            UITools.alertUser(this, e.getMessage(), true, null, null);
        }
    }

    @Override
    public ApiTaskFragment getApiTaskFragment() {
        return apiTaskFragment;
    }

    /** True when online; otherwise alerts "no connection" and returns false. */
    protected boolean existsConnectionOrAlertUser() {
        if (Tools.existConnection(this)) {
            return true;
        }
        UITools.alertUser(this, getString(R.string.error_no_connection), true, null, null);
        return false;
    }

    /** The section of the extra section_id, or null. */
    public Section getSection() {
        return findSection(getIntent().getStringExtra("section_id"));
    }

    /** The section of the extra from_section (where a login or sync was asked from), or null. */
    protected Section getSectionFrom() {
        return findSection(getIntent().getStringExtra("from_section"));
    }

    private Section findSection(String id) {
        return id == null ? null : (Section) valrerenContext.getDatabaseManager().getSectionRepository().findOneById(id);
    }

    protected void register(Object listener) {
        ValrerenApplication.bus.register(listener);
    }

    protected void unregister(Object listener) {
        ValrerenApplication.bus.unregister(listener);
    }

    /**
     * The screen a push notification leads to, by its item type: comments open the comments
     * section, another app is opened from the app list (as a tapped system notification does),
     * this app or its current event opens home. Null when there is no screen to open.
     */
    protected Intent notificationIntent(Notification n) {
        AppEvent event = valrerenContext.getCurrentAppEvent();
        switch (n.getItemType()) {
            case Notification.ITEM_TYPE_COMMENT_INT:
                Section comments = event == null ? null
                        : valrerenContext.getDatabaseManager().getSectionRepository().findOneByType("comments", event.id);
                return comments == null ? null
                        : new Intent(this, comments.getActivityByType()).putExtra("section_id", comments.id);
            case Notification.ITEM_TYPE_APP_ID_INT:
            case Notification.ITEM_TYPE_APP_EVENT_INT:
                if (n.appId != null && !n.appId.equals(valrerenContext.getApp().id) && !valrerenContext.isSingleApp()) {
                    Intent intent = new Intent(this, AppListActivity.class);
                    n.populateIntent(intent);
                    return intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                }
                if (n.getItemType() == Notification.ITEM_TYPE_APP_ID_INT
                        || (event != null && event.id.equals(n.eventId))) {
                    return new Intent(this, HomeActivity.class);
                }
                return null;
            default:
                return null;
        }
    }

    private class BusListener {
        @Subscribe
        public void onNotificationEvent(NotificationEvent event) {
            final Intent intent = notificationIntent(event.getNotification());
            if (intent == null) {
                UITools.alertUser(ValrerenActionBarActivity.this, event.getNotification().message, true, null, null);
            } else {
                UITools.alertUser(ValrerenActionBarActivity.this, event.getNotification().message, true,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(intent);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, getString(R.string.notification_open));
            }
        }

        @Subscribe
        public void onSessionExpired(RetrieveAccessTokenException e) {
            Tools.sessionExpired(valrerenContext, ValrerenActionBarActivity.this);
        }

        @Subscribe
        public void onNotAuthorized(NotAuthorizedException e) {
            Tools.sessionExpired(valrerenContext, ValrerenActionBarActivity.this);
        }
    }
}
