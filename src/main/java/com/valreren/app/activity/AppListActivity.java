/*
 * Shows the locally stored app catalogue in up to four sections (downloaded, current, coming and
 * finished apps), each backed by a CursorAdapter over a repository query. onCreate leaves at once
 * when the shared ValrerenContext is in single-app mode, or is a private container with no
 * downloaded apps; otherwise it forces the locale, inflates one of two layouts and wires the click
 * handlers. Each onResume puts the shared context back into global mode, reloads the lists from
 * the database and, when online, asks the retained ApiTaskFragment for fresh data; onTaskFinished
 * reloads the lists when actions 40 or 43 succeed. Opening an app, whether from a list, a private
 * open button or a notification, switches the context into that app's mode and hands its name to
 * MainActivity as "load_app". isNotificationProccessed links processNotifications to onResume so
 * that one global reset is skipped.
 */
package com.valreren.app.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.CursorAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valreren.app.BitmapBorderTransformation;
import com.valreren.app.R;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskFragmentListener;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.application.config.AppPreferences;
import com.valreren.app.application.config.PrivateAppConfig;
import com.valreren.app.helper.DateHelper;
import com.valreren.app.model.App;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.User;
import com.valreren.app.service.Notification;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;
import com.squareup.picasso.Picasso;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.Date;

/**
 * Implements ApiTaskFragmentListener: getApiTaskFragment hands out the retained task fragment, and
 * onTaskFinished reacts to the action codes it reports.
 */
public class AppListActivity extends FragmentActivity implements ApiTaskFragmentListener {
    private static final int INTERVAL = 30000;

    /**
     * Used to look up the non-UI task fragment after the activity is recreated, so the same
     * instance is reused instead of a second one being added.
     */
    protected static final String TAG_TASK_FRAGMENT = "task_fragment";

    private FragmentManager fm;
    /**
     * Its isTaskRunning result decides whether onResume performs the global reset and reload.
     */
    private ApiTaskFragment apiTaskFragment;
    private View searchButton;
    private ValrerenContext valrerenContext;
    private String searchText;
    /**
     * Horizontal list of downloaded apps, used only with the public layout; a private container
     * shows the same cursor in myAppsPrivateListView instead.
     */
    private HListView myAppsListView;
    private View myAppsContainer;
    private HListView currentAppsView;
    private HListView comingAppsView;
    private View commingAppsContainer;
    private View currentAppsContainer;
    private HListView finishedAppsView;
    private View finishedAppsContainer;
    private TextView myAppsTitle;
    private TextView currentTitle;
    private TextView comingAppsTitle;
    private TextView finishedAppsTitle;
    /**
     * Read only when isContainerPrivate is true, so only the private layout needs to define this
     * id.
     */
    private ListView myAppsPrivateListView;
    /**
     * Set by processNotifications when it starts MainActivity for a notified app, and cleared at
     * the end of the next onResume pass through the reset branch.
     */
    private Boolean isNotificationProccessed = false;
    /**
     * Becomes true only in a private container that holds at least one downloaded app, which is
     * the case that lets onResume run in private mode.
     */
    private boolean hasAppDownloaded = false;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        valrerenContext = ValrerenContext.getInstance();
        // Single-app mode has no catalogue to show, so the activity closes before any layout is
        // inflated.
        if(valrerenContext.isSingleApp()){
            finish();
            return;
        }

        valrerenContext.codeOfTheDeathGlobalModeTrue();

        if(valrerenContext.isContainerPrivate()){
            valrerenContext.codeOfTheDeathGlobalModeTrue();
            // Only the row count is needed, so the cursor is closed straight after reading it.
            Cursor myAppsCursor = valrerenContext.getDatabaseManager().getAppRepository().findMyApps();
            int myAppsCount = myAppsCursor.getCount();
            myAppsCursor.close();

            // With no downloaded apps, the private container goes to MainActivity instead. Android
            // skips onStart and onResume after finish in onCreate, so the view fields left unset
            // by this return are never read.
            if(myAppsCount == 0){
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
                return;
            }
            hasAppDownloaded = true;
        }

        // Force locale
        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        // Applied before setContentView, so the strings and resources inflated below resolve in
        // the forced locale.
        conf.locale = valrerenContext.getOriginalAndGenuineAwesomeLocale();
        res.updateConfiguration(conf, null);

        // The private layout must provide the my_apps_private list; both layouts must provide the
        // ids that are dereferenced without null checks below.
        if(valrerenContext.isContainerPrivate()){
            setContentView(R.layout.activity_app_list_private);
        }else{
            setContentView(R.layout.activity_app_list);
        }

        fm = getSupportFragmentManager();
        apiTaskFragment = (ApiTaskFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);

        // If the Fragment is non-null, then it is currently being
        // retained across a configuration change.
        if (apiTaskFragment == null) {
            apiTaskFragment = new ApiTaskFragment();
            // The dialog is off by default; it is switched on only around the apps request in
            // onResume and the uninstall request in deleteApp.
            apiTaskFragment.setShowDialog(false);
            fm.beginTransaction().add(apiTaskFragment, TAG_TASK_FRAGMENT)
                    .commit(); // add the fragment
        }

        myAppsContainer = findViewById(R.id.myAppsContainer);
        myAppsTitle = (TextView)findViewById(R.id.my_apps_title);
        myAppsListView = (HListView)findViewById(R.id.my_apps);

        myAppsPrivateListView = (ListView)findViewById(R.id.my_apps_private);



        myAppsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // CursorAdapter.getItem moves the shared cursor to the clicked position and
                // returns it, so the row is read before anything else moves the cursor.
                CursorAdapter cursorAdapter = (CursorAdapter)parent.getAdapter();
                Cursor cursor = (Cursor)cursorAdapter.getItem(position);
                App app = App.getAppFromCursor(cursor);

                // The app is reloaded by id, so openApp stamps and saves the object returned by
                // the repository rather than the one built from the row.
                app = valrerenContext.getDatabaseManager().getAppRepository().findOneById(app.id);

                // openApp finishes this activity, so Back from MainActivity does not return to
                // this list.
                openApp(app);
            }

        });

        currentAppsContainer = findViewById(R.id.currentAppsContainer);
        currentTitle = (TextView)findViewById(R.id.current_apps_title);
        currentAppsView = (HListView)findViewById(R.id.current_apps);
        // Current apps are not opened directly; the detail screen receives only the app id, under
        // the "id" extra.
        currentAppsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CursorAdapter cursorAdapter = (CursorAdapter) parent.getAdapter();
                Cursor cursor = (Cursor) cursorAdapter.getItem(position);
                App app = App.getAppFromCursor(cursor);

                Intent intent = new Intent(AppListActivity.this, AppDetailActivity.class);
                intent.putExtra("id", app.id);
                startActivity(intent);
            }
        });

        commingAppsContainer = findViewById(R.id.commingAppsContainer);
        comingAppsTitle = (TextView)findViewById(R.id.coming_apps_title);
        comingAppsView = (HListView)findViewById(R.id.coming_apps);
        // Same as current apps: coming apps open AppDetailActivity with the row's id.
        comingAppsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CursorAdapter cursorAdapter = (CursorAdapter) parent.getAdapter();
                Cursor cursor = (Cursor) cursorAdapter.getItem(position);
                App app = App.getAppFromCursor(cursor);

                Intent intent = new Intent(AppListActivity.this, AppDetailActivity.class);
                intent.putExtra("id", app.id);
                startActivity(intent);
            }
        });

        finishedAppsContainer = findViewById(R.id.finishedAppsContainer);
        finishedAppsTitle = (TextView)findViewById(R.id.finished_apps_title);
        finishedAppsView = (HListView)findViewById(R.id.finished_apps);
        // Finished apps open the detail screen the same way as current and coming apps.
        finishedAppsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CursorAdapter cursorAdapter = (CursorAdapter) parent.getAdapter();
                Cursor cursor = (Cursor) cursorAdapter.getItem(position);
                App app = App.getAppFromCursor(cursor);

                Intent intent = new Intent(AppListActivity.this, AppDetailActivity.class);
                intent.putExtra("id", app.id);
                startActivity(intent);
            }
        });

        // Not every layout has a code button, hence the null check; in a private container its
        // label switches to the private code text.
        Button codeButton = (Button)findViewById(R.id.codeButton);
        if(codeButton != null){
            if(valrerenContext.isContainerPrivate()){
                codeButton.setText(R.string.private_app_code);
            }
            UITools.storeButton(codeButton, this, 5, 15);
            // Set after storeButton, so these values (15 dp left and right, 0 dp top and bottom)
            // are the padding that remains.
            codeButton.setPadding(Tools.dpToPx(this, 15),Tools.dpToPx(this, 0), Tools.dpToPx(this, 15),Tools.dpToPx(this, 0));
        }

        searchButton = findViewById(R.id.searchButton);
        // The search button opens AppSearchActivity; in a private container it is hidden right
        // below, so this listener never fires there.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AppListActivity.this, AppSearchActivity.class);
                startActivity(intent);
            }
        });

        if(valrerenContext.isContainerPrivate()){
            searchButton.setVisibility(View.GONE);
        }else{
            if(searchButton != null){
                // getAppButtonColor must return a string that Color.parseColor accepts, such as
                // #RRGGBB; otherwise parseColor throws IllegalArgumentException.
                Tools.applyColor((ImageView)searchButton, Color.parseColor(valrerenContext.getAppButtonColor()));
            }
        }

        // The section icons are optional per layout; each one that exists gets the same button
        // colour as the search icon.
        ImageView event_my_apps_icon = (ImageView)findViewById(R.id.event_my_apps_icon);
        if(event_my_apps_icon != null) { Tools.applyColor(event_my_apps_icon, Color.parseColor(valrerenContext.getAppButtonColor())); }

        ImageView event_apps_in_progress_icon = (ImageView)findViewById(R.id.event_apps_in_progress_icon);
        if(event_apps_in_progress_icon != null) { Tools.applyColor(event_apps_in_progress_icon, Color.parseColor(valrerenContext.getAppButtonColor())); }

        ImageView event_apps_coming_icon = (ImageView)findViewById(R.id.event_apps_coming_icon);
        if(event_apps_coming_icon != null) { Tools.applyColor(event_apps_coming_icon, Color.parseColor(valrerenContext.getAppButtonColor())); }

        ImageView event_apps_finished_icon = (ImageView)findViewById(R.id.event_apps_finished_icon);
        if(event_apps_finished_icon != null) { Tools.applyColor(event_apps_finished_icon, Color.parseColor(valrerenContext.getAppButtonColor())); }




    }


    @Override
    protected void onNewIntent(Intent intent)
    {
        // Android calls onNewIntent before onResume, so a flag set here is already visible when
        // onResume runs.
        super.onNewIntent(intent);

        // The new intent is passed in directly; getIntent still returns the launch intent, which
        // updateAppList checks again on every reload.
        processNotifications(intent);
    }

    private void processNotifications(Intent intent)
    {
        Notification notification = Notification.getNotificationFromIntent(intent);
        // A notification is acted on only when it has content and a type that hasValidType
        // accepts; every other intent just has its extras removed below.
        if (!notification.isEmpty() && notification.hasValidType()) {
            App app = valrerenContext.getDatabaseManager().getAppRepository().findOneById(notification.appId);

            // Only apps that are in the repository and already downloaded are opened; a
            // notification for any other app is dropped silently.
            if(app != null && valrerenContext.isAppDownloaded(app.name)){
                AppPreferences pref = valrerenContext.getAppPref();
                // Same context reset as openApp, but last_opened is not stamped and this activity
                // is not finished, so it stays underneath MainActivity.
                pref.reset();
                valrerenContext.doResetContext();

                valrerenContext.getApiManager().deleteToken();

                //
                // Reset context (Reset app configuration)
                //
                valrerenContext.setPrivateAppConfig(new PrivateAppConfig());
                valrerenContext.resetCheckForUpdates();

                // The same pref object, reset above, is set back after doResetContext, so the
                // context ends up holding the reset preferences.
                valrerenContext.setAppPref(pref);
                valrerenContext.setCurrentAppEvent(null);
                valrerenContext.setApp(null);
                valrerenContext.setGlobalMode(false);
                valrerenContext.loadLocalPrivateAppConfig(app.name);
                valrerenContext.loadLocalPublicAppConfig(app.name);

                Intent intent2 = new Intent(AppListActivity.this, MainActivity.class);
                // populateIntent copies the notification's data into the MainActivity intent, next
                // to the "load_app" name added after it.
                notification.populateIntent(intent2);
                intent2.putExtra("load_app", app.name);
                startActivity(intent2);
                // Tells the next onResume to skip the global reset, which would otherwise clear
                // the app mode loaded just above.
                isNotificationProccessed = true;

            }
        }

        // Runs for every intent that reaches this method, whether or not an app was opened.
        Notification.removeExtras(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked again on every resume, because single-app mode can be set while this activity
        // sits in the back stack.
        if(valrerenContext.isSingleApp()){
            finish();
            return;
        }

        // In a private container, the catalogue is refreshed only when onCreate found downloaded
        // apps; without them onCreate has already left.
        if(!valrerenContext.isContainerPrivate() || hasAppDownloaded){
            // Skipped on the one resume after processNotifications has opened an app, so this
            // global reset does not undo the app state it just loaded.
            if(!isNotificationProccessed){
                // While a task is running, the whole reset and reload are skipped; only the
                // deviceApps request below may still be sent.
                if (!apiTaskFragment.isTaskRunning()) {
                    if(!valrerenContext.isGlobalMode()){
                        // Leaving app mode, the current user is saved and the user manager reset
                        // before the context switches to global mode.
                        User user = valrerenContext.getUserManager().getUser();
                        valrerenContext.getUserManager().saveUser(user);
                        valrerenContext.resetUserManager();
                    }
                    AppPreferences pref = valrerenContext.getAppPref();
                    pref.reset();
                    valrerenContext.doResetContext();

                    valrerenContext.getApiManager().deleteToken();

                    //
                    // Reset context (Reset app configuration)
                    //
                    valrerenContext.setPrivateAppConfig(new PrivateAppConfig());
                    valrerenContext.resetCheckForUpdates();

                    valrerenContext.setAppPref(pref);
                    valrerenContext.setCurrentAppEvent(null);
                    valrerenContext.setApp(null);
                    valrerenContext.setGlobalMode(true);

                    // Read from config only for the apps request below; the other resume paths do
                    // not use it.
                    String urlPrefix = valrerenContext.getConfigString("com.valreren.app.CONFIG_API_URL");

                    // The local lists are shown first, so the screen has content before or without
                    // any network reply.
                    updateAppList(searchText);
                    if (Tools.existConnection(this)) {
                        // isTimeToUpdateApps throttles the catalogue request, and
                        // updateTimeToUpdateApps stamps the time as soon as the request is issued,
                        // not when it succeeds.
                        if (valrerenContext.isTimeToUpdateApps()){
                            // The dialog flag is true only around the apps call and goes back to
                            // false right after, leaving later requests without a dialog.
                            apiTaskFragment.setShowDialog(true);
                            apiTaskFragment.apps(urlPrefix);
                            valrerenContext.updateTimeToUpdateApps();
                            apiTaskFragment.setShowDialog(false);
                        }
                    }else{
                        // updateAppList above has set the adapters (a private container's my apps
                        // in the vertical list), so getAdapter() is non-null here. The offline
                        // alert appears only when every section is empty.
                        if((valrerenContext.isContainerPrivate() ? myAppsPrivateListView.getAdapter() : myAppsListView.getAdapter()).getCount() == 0 && currentAppsView.getAdapter().getCount() == 0 && finishedAppsView.getAdapter().getCount() == 0 && comingAppsView.getAdapter().getCount() == 0) {
                            // Retry calls onResume again, which repeats the full reset, the reload
                            // and the connection check.
                            UITools.alertUser(this, getString(R.string.error_no_connection), true, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            onResume();
                                        }
                                    }, null
                                    , "retry");
                        }
                    }
                }


                // Sent without a dialog on every connected resume that reaches this point, even
                // while another task is running.
                if (Tools.existConnection(this)) {
                    apiTaskFragment.setShowDialog(false);
                    apiTaskFragment.deviceApps();
                }
            }
            // Cleared after every pass through this branch, so the skip lasts one resume; a flag
            // set by this resume's own updateAppList call is cleared here as well.
            isNotificationProccessed = false;
        }

    }

    @Override
    public void onTaskFinished(Integer action, Object object, ApiException e) {
        // Only actions 40 and 43 are handled; any other code, or any result with a non-null
        // exception, leaves the screen unchanged.
        switch (action) {
            case 40:
                // Action 40 reloads the lists only when it succeeded and returned a non-null
                // object.
                if (e == null) {
                    if (object != null) {
                        updateAppList(searchText);
                    }
                }
                break;
            case 43:
                if (e == null) {
                    valrerenContext.codeOfTheDeathGlobalModeTrue();
                    // As in onCreate, a private container that now holds no downloaded apps goes
                    // to MainActivity; the break inside the if leaves the switch.
                    if(valrerenContext.isContainerPrivate()){
                        Cursor myAppsCursor = valrerenContext.getDatabaseManager().getAppRepository().findMyApps();
                        int myAppsCount = myAppsCursor.getCount();
                        myAppsCursor.close();

                        if(myAppsCount == 0){
                            Intent intent = new Intent(this, MainActivity.class);
                            startActivity(intent);
                            finish();
                            break;
                        }else{
                            updateAppList(searchText);
                        }
                    }else{
                        updateAppList(searchText);
                    }

                }
                break;
        }
    }


    /**
     * Queries all four sections and shows or hides each container by its row count. Adapters are
     * replaced even for hidden sections, so later count checks always find one. The cursors stay
     * owned by their adapters, and the replaced adapters close theirs (changeCursor).
     */
    private void updateAppList(String search) {
        // The old adapters are captured before the new ones replace them; the first one comes from
        // whichever list the current container mode uses.
        android.widget.Adapter[] oldAdapters = {valrerenContext.isContainerPrivate() ? myAppsPrivateListView.getAdapter() : myAppsListView.getAdapter(),
                currentAppsView.getAdapter(), comingAppsView.getAdapter(), finishedAppsView.getAdapter()};
        Cursor myAppsCursor = valrerenContext.getDatabaseManager().getAppRepository().findMyApps();
        Cursor currentAppsCursor = valrerenContext.getDatabaseManager().getAppRepository().findCurrentApps();
        Cursor commingAppsCursor = valrerenContext.getDatabaseManager().getAppRepository().findCommingApps();
        Cursor finishedAppsCursor = valrerenContext.getDatabaseManager().getAppRepository().findFinishedApps();

        ArrayList<App> apps = new ArrayList<>();

        // Set by row count here, then overridden to GONE in private mode, where the vertical list
        // shows the downloaded apps instead.
        if(myAppsCursor.getCount() == 0){
            myAppsContainer.setVisibility(View.GONE);
        }else{
            myAppsContainer.setVisibility(View.VISIBLE);
        }
        if(valrerenContext.isContainerPrivate()){
            MyAppsPrivateAdapter myAppsAdapter = new MyAppsPrivateAdapter(this, myAppsCursor, 0);
            myAppsPrivateListView.setAdapter(myAppsAdapter);
            myAppsContainer.setVisibility(View.GONE);
        }else{
            AppListHorizontalAdapter myAppsAdapter = new AppListHorizontalAdapter(this,myAppsCursor,0);
            myAppsListView.setAdapter(myAppsAdapter);
        }

        // Current, coming and finished apps are always hidden in a private container, whatever
        // their row counts.
        if(valrerenContext.isContainerPrivate() || currentAppsCursor.getCount() == 0){
            currentAppsContainer.setVisibility(View.GONE);
        }else{
            currentAppsContainer.setVisibility(View.VISIBLE);
        }
        // Current apps use the wider row with organizer and banner; coming apps reuse the
        // downloaded-apps row, and finished apps show only title and icon.
        AppListHorizontalAdapter2 currentListHorizontalApapter = new AppListHorizontalAdapter2(this, currentAppsCursor, 0);
        currentAppsView.setAdapter(currentListHorizontalApapter);

        if(valrerenContext.isContainerPrivate() || commingAppsCursor.getCount() == 0){
            commingAppsContainer.setVisibility(View.GONE);
        }else{
            commingAppsContainer.setVisibility(View.VISIBLE);
        }
        AppListHorizontalAdapter commingAppsListHorizontalApapter = new AppListHorizontalAdapter(this, commingAppsCursor, 0);
        comingAppsView.setAdapter(commingAppsListHorizontalApapter);

        if(valrerenContext.isContainerPrivate() || finishedAppsCursor.getCount() == 0){
            finishedAppsContainer.setVisibility(View.GONE);
        }else{
            finishedAppsContainer.setVisibility(View.VISIBLE);
        }
        AppListHorizontalAdapter3 finishedAppsListHorizontalApapter = new AppListHorizontalAdapter3(this, finishedAppsCursor, 0);
        finishedAppsView.setAdapter(finishedAppsListHorizontalApapter);
        // Released only after the new adapters are attached, so no list is left pointing at a
        // closed cursor while it is swapped.
        for (android.widget.Adapter oldAdapter : oldAdapters) {
            if (oldAdapter != null) {
                ((CursorAdapter) oldAdapter).changeCursor(null);
            }
        }

        // Checks the launch intent after every reload, so a notification that started the activity
        // is handled once the lists exist.
        processNotifications(getIntent());
    }

    @Override
    public ApiTaskFragment getApiTaskFragment() {
        return apiTaskFragment;
    }

    /**
     * Has the signature Android expects for an android:onClick handler in XML. It opens
     * MainActivity without finishing, so Back returns here.
     */
    public void codeActivity(View view) {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Row adapter for the public downloaded-apps list and for coming apps; each row has a delete
     * control that is shown only for downloaded apps.
     */
    private class AppListHorizontalAdapter extends CursorAdapter {
        private ArrayList<App> apps;

        public AppListHorizontalAdapter(Context context,Cursor c,int flags) {
            super(context,c,flags);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View rowView  = getLayoutInflater().inflate(R.layout.part_detail_list_item_type_6, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.name = (TextView) rowView.findViewById(R.id.name);
            viewHolder.dates = (TextView) rowView.findViewById(R.id.dates);
            viewHolder.icon = (ImageView) rowView.findViewById(R.id.icon);
            viewHolder.delete = rowView.findViewById(R.id.deleteButton);

            // The holder is stored as the row's tag, so bindView reuses the looked-up views
            // instead of searching again for each bound row.
            rowView.setTag(viewHolder);
            return rowView;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            // Final so the touch listener created below can capture it.
            final App app = App.getAppFromCursor(cursor);
            viewHolder.name.setText(app.title);

            // One event lookup per bound row; the dates stay as they are when the app has no
            // event.
            AppEvent appEvent = ValrerenContext.getInstance().getDatabaseManager().getAppEventRepository().findOneByAppId(app.id);
            if (appEvent != null) {
                // Shows two dd/MM/yyyy dates joined by " - ", each formatted in the event's own
                // timezone.
                viewHolder.dates.setText(DateHelper.formatDate2(getApplicationContext(), appEvent.dateFrom, "dd/MM/yyyy", appEvent.timezone) + " - " + DateHelper.formatDate2(getBaseContext(), appEvent.dateTo, "dd/MM/yyyy", appEvent.timezone));
            }
            if(valrerenContext.isAppDownloaded(app.name)){
                viewHolder.delete.setVisibility(View.VISIBLE);
                // Replaced on every bind, because rows are recycled between apps. Returning true
                // consumes every touch, so a press on the control does not also trigger the row's
                // click; deletion starts on ACTION_UP.
                viewHolder.delete.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_UP:
                                deleteApp(app);
                                break;
                        }
                        return true;
                    }
                });
            }else{
                viewHolder.delete.setVisibility(View.GONE);
            }

            // The border sizes are given in dp and converted to pixels for this screen; fit()
            // defers loading until the icon view has been measured.
            Picasso.get().load(app.icon).transform(new BitmapBorderTransformation(Tools.dpToPx(getBaseContext(), 1), Tools.dpToPx(getBaseContext(), 11), Color.parseColor("#C2C2C2"))).fit().into(viewHolder.icon);

        }

        private class ViewHolder {
            public ImageView icon;
            public TextView dates;
            public TextView name;
            public Button download;
            public Button open;
            public View delete;
        }
    }

    /**
     * Row adapter for current apps; rows show title, organizer, event dates, icon and a banner
     * image, and have no delete control.
     */
    private class AppListHorizontalAdapter2 extends CursorAdapter {
        private ArrayList<App> apps;

        public AppListHorizontalAdapter2(Context context,Cursor c,int flags) {
            super(context,c,flags);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View rowView  = getLayoutInflater().inflate(R.layout.part_detail_list_item_type_8, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.name = (TextView) rowView.findViewById(R.id.name);
            viewHolder.organizator = (TextView)rowView.findViewById(R.id.organizator);
            viewHolder.dates = (TextView) rowView.findViewById(R.id.dates);
            viewHolder.icon = (ImageView) rowView.findViewById(R.id.icon);
            viewHolder.image_app_top = (ImageView) rowView.findViewById(R.id.image_app_top);
            rowView.setTag(viewHolder);
            return rowView;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            App app = App.getAppFromCursor(cursor);
            viewHolder.name.setText(app.title);
            viewHolder.organizator.setText(app.organizer);

            AppEvent appEvent = ValrerenContext.getInstance().getDatabaseManager().getAppEventRepository().findOneByAppId(app.id);
            if (appEvent != null) {
                viewHolder.dates.setText(DateHelper.formatDate2(getApplicationContext(), appEvent.dateFrom, "dd/MM/yyyy", appEvent.timezone) + " - " + DateHelper.formatDate2(getBaseContext(), appEvent.dateTo, "dd/MM/yyyy", appEvent.timezone));
            }

            Picasso.get().load(app.icon).transform(new BitmapBorderTransformation(Tools.dpToPx(getBaseContext(), 1), Tools.dpToPx(getBaseContext(), 11), Color.parseColor("#C2C2C2"))).fit().into(viewHolder.icon);
            // The banner gets the same grey border transformation as the icon.
            Picasso.get().load(app.horizontal_photo_url).transform(new BitmapBorderTransformation(Tools.dpToPx(getBaseContext(), 1), Tools.dpToPx(getBaseContext(), 11), Color.parseColor("#C2C2C2"))).fit().into(viewHolder.image_app_top);

        }

        private class ViewHolder {
            public ImageView icon;
            public TextView dates;
            public TextView organizator;
            public TextView name;
            public Button download;
            public Button open;
            public ImageView image_app_top;
        }
    }

    /**
     * Row adapter for finished apps, showing only title and icon, with no event lookup.
     */
    private class AppListHorizontalAdapter3 extends CursorAdapter {
        private ArrayList<App> apps;

        public AppListHorizontalAdapter3(Context context,Cursor c,int flags) {
            super(context,c,flags);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View rowView  = getLayoutInflater().inflate(R.layout.part_detail_list_item_type_9, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.name = (TextView) rowView.findViewById(R.id.name);
            viewHolder.icon = (ImageView) rowView.findViewById(R.id.icon);
            rowView.setTag(viewHolder);
            return rowView;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            App app = App.getAppFromCursor(cursor);
            viewHolder.name.setText(app.title);
            Picasso.get().load(app.icon).transform(new BitmapBorderTransformation(Tools.dpToPx(getBaseContext(), 1), Tools.dpToPx(getBaseContext(), 11), Color.parseColor("#C2C2C2"))).fit().into(viewHolder.icon);
        }

        private class ViewHolder {
            public ImageView icon;
            public TextView name;
        }
    }

    /**
     * Asks for confirmation with the app title formatted into the message; only the positive
     * button starts the uninstall, and the negative one does nothing.
     */
    private void deleteApp(final App app) {
        UITools.alertUser(this, String.format(getString(R.string.apps_uninstall_confirm), app.title), true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        apiTaskFragment.setShowDialog(true);
                        // The uninstall is keyed by app name and shows the task dialog; the flag
                        // is not reset here, so it stays true until onResume or onCreate sets it
                        // again.
                        apiTaskFragment.uninstallApp(app.name);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Nothing to do
                    }
                }
        );
    }

    /**
     * Switches the shared context from global mode to this app's mode and hands the app over to
     * MainActivity.
     */
    private void openApp(App app) {
        // Stamped and saved before the context reset, so the repository records the open even
        // though the context is cleared next.
        app.last_opened = new Date();
        valrerenContext.getDatabaseManager().getAppRepository().update(app);

        AppPreferences pref = valrerenContext.getAppPref();
        pref.reset();
        valrerenContext.doResetContext();

        valrerenContext.getApiManager().deleteToken();

        //
        // Reset context (Reset app configuration)
        //
        valrerenContext.setPrivateAppConfig(new PrivateAppConfig());
        valrerenContext.resetCheckForUpdates();

        // The reset pref object is set back after doResetContext, as in processNotifications.
        valrerenContext.setAppPref(pref);
        valrerenContext.setCurrentAppEvent(null);
        valrerenContext.setApp(null);
        // Global mode is turned off before the app's local configs are loaded, and both configs
        // are looked up by app name.
        valrerenContext.setGlobalMode(false);
        valrerenContext.loadLocalPrivateAppConfig(app.name);
        valrerenContext.loadLocalPublicAppConfig(app.name);



        Intent intent = new Intent(AppListActivity.this, MainActivity.class);
        // MainActivity receives only the app name, under "load_app"; this activity is finished so
        // Back does not return to the catalogue.
        intent.putExtra("load_app", app.name);
        startActivity(intent);

        finish();
    }




    //
    // Downloaded Apps
    //
    private class MyAppsPrivateAdapter extends CursorAdapter {
        private ArrayList<App> apps;

        /**
         * Built by updateAppList only in private containers, over the findMyApps cursor; its rows
         * carry explicit open and delete buttons.
         */
        public MyAppsPrivateAdapter(Context context,Cursor c,int flags) {
            super(context,c,flags);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View rowView  = getLayoutInflater().inflate(R.layout.part_detail_list_item_my_apps_private, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.name = (TextView) rowView.findViewById(R.id.name);
            viewHolder.organizator = (TextView) rowView.findViewById(R.id.organizator);
            viewHolder.dates = (TextView) rowView.findViewById(R.id.dates);
            viewHolder.icon = (ImageView) rowView.findViewById(R.id.icon);
            viewHolder.image_app_top = (ImageView) rowView.findViewById(R.id.image_app_top);
            viewHolder.open = (Button) rowView.findViewById(R.id.open);
            viewHolder.delete = (Button) rowView.findViewById(R.id.delete);

            rowView.setTag(viewHolder);
            return rowView;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            final App app = App.getAppFromCursor(cursor);
            viewHolder.name.setText(app.title);
            viewHolder.organizator.setText(app.organizer);

            AppEvent appEvent = ValrerenContext.getInstance().getDatabaseManager().getAppEventRepository().findOneByAppId(app.id);
            if (appEvent != null) {
                // Uses two-digit years (dd/MM/yy), and the dates take the app button colour, which
                // must again be a string parseColor accepts.
                viewHolder.dates.setText(DateHelper.formatDate2(getApplicationContext(), appEvent.dateFrom, "dd/MM/yy", appEvent.timezone) + " - " + DateHelper.formatDate2(getBaseContext(), appEvent.dateTo, "dd/MM/yy", appEvent.timezone));
                viewHolder.dates.setTextColor(Color.parseColor(valrerenContext.getAppButtonColor()));
            }

            Picasso.get().load(app.icon).transform(new BitmapBorderTransformation(Tools.dpToPx(getBaseContext(), 1), Tools.dpToPx(getBaseContext(), 11), Color.parseColor("#C2C2C2"))).fit().into(viewHolder.icon);
            Picasso.get().load(app.horizontal_photo_url).transform(new BitmapBorderTransformation(Tools.dpToPx(getBaseContext(), 1), Tools.dpToPx(getBaseContext(), 11), Color.parseColor("#C2C2C2"))).fit().into(viewHolder.image_app_top);

            // The open button gets the store style and the delete button the inverse style, with
            // the same two size arguments.
            UITools.storeButton(viewHolder.open,context, 6, 5);

            viewHolder.open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reloaded by id at click time, so openApp saves the current repository
                    // record, as with the horizontal list's item click.
                    openApp(valrerenContext.getDatabaseManager().getAppRepository().findOneById(app.id));
                }
            });


            UITools.storeButtonInverse(viewHolder.delete,context, 6, 5);

            viewHolder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes through the same confirmation dialog as the delete control in the
                    // horizontal rows.
                    deleteApp(app);
                }
            });



        }

        private class ViewHolder {
            public ImageView icon;
            public TextView dates;
            public TextView organizator;
            public TextView name;
            public Button download;
            public Button open;
            public Button delete;
            public ImageView image_app_top;
        }
    }
}
