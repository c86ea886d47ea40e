/*
 * Entry router that decides whether to go straight to the splash screen, open a named app,
 * download one, or show the screen for entering an app code. A headless ApiTaskFragment is kept
 * under a tag so that tasks in progress survive recreation, and their results come back through
 * onTaskFinished, keyed by integer action codes. The installed flag in AppPreferences picks the
 * first branch. Otherwise a load_app extra or the LOAD_APP_NAME config setting picks the app.
 * doOpenApp requests the private config when online and falls back to stored configs when offline;
 * the offline fallback and action 19 mark the app installed before startSplash. The bus is
 * registered only between onResume and onPause, so session-expiry events reach this screen only
 * while it is in the foreground.
 */
package com.valreren.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.api.ApiAppConfigTask;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.exception.AppNotExistsApiException;
import com.valreren.app.api.exception.NotAuthorizedException;
import com.valreren.app.api.exception.RetrieveAccessTokenException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskFragmentListener;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.application.config.AppPreferences;
import com.valreren.app.application.config.PrivateAppConfig;
import com.valreren.app.backgroundtask.manager.ManagerTask;
import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.App;
import com.valreren.app.service.Notification;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;
import com.squareup.otto.Subscribe;

@SuppressWarnings("FieldCanBeLocal")
public class MainActivity extends FragmentActivity implements ApiTaskFragmentListener {

    /**
     * Tag used to find the existing ApiTaskFragment after the activity is recreated, instead of
     * adding a second one.
     */
    protected static final String TAG_TASK_FRAGMENT = "task_fragment";
    private ApiTaskFragment apiTaskFragment;
    private ManagerTask managerTask;
    private ValrerenContext valrerenContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ValrerenApplication valrerenApplication = (ValrerenApplication) getApplication();
        valrerenContext = ValrerenContext.getInstance();
        managerTask = valrerenContext.getManagerTask();
        AppPreferences appPreferences = valrerenContext.getAppPref();
        FragmentManager fm = getSupportFragmentManager();
        // An existing fragment is reused. A new one starts with its dialog off and is added
        // without a view, since it only runs tasks.
        apiTaskFragment = (ApiTaskFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
        if (apiTaskFragment == null) {
            apiTaskFragment = new ApiTaskFragment();
            apiTaskFragment.setShowDialog(false);
            fm.beginTransaction().add(apiTaskFragment, TAG_TASK_FRAGMENT).commit();
        }
        // When already installed, a load_app extra opens that app. Otherwise the stored private
        // config is restored and the splash screen starts.
        if (appPreferences.config.installed) {
            String nameApp = getIntent().getStringExtra("load_app");
            if (nameApp != null) {
                valrerenContext.codeOfTheDeathGlobalModeFalse(nameApp);
                doOpenApp(null, nameApp);
            } else {
                PrivateAppConfig privateAppConfig = appPreferences.config.privateConfig;
                valrerenContext.setPrivateAppConfig(privateAppConfig);
                startSplash();
            }
        } else {
            String nameApp = getIntent().getStringExtra("load_app");
            if (nameApp == null) {
                // When neither the extra nor the config names an app, nameApp stays null and the
                // code-entry screen is shown below.
                if (valrerenContext.getConfigString("com.valreren.app.LOAD_APP_NAME").equals("")) {
                    nameApp = null;
                } else {
                    nameApp = valrerenContext.getConfigString("com.valreren.app.LOAD_APP_NAME");
                }
            }
            if (nameApp != null) {
                // ...GlobalModeTrue is called before the downloaded check, and
                // ...GlobalModeFalse(nameApp) follows only when the app is already on the device.
                valrerenContext.codeOfTheDeathGlobalModeTrue();
                // An app that is already downloaded opens at once and shows its cached splash
                // image. Otherwise it is downloaded, and the result returns through
                // onTaskFinished.
                if (valrerenContext.isAppDownloaded(nameApp)) {
                    valrerenContext.codeOfTheDeathGlobalModeFalse(nameApp);
                    doOpenApp(null, nameApp);
                    setContentView(R.layout.activity_splash);
                    ImageView splash = (ImageView) findViewById(R.id.splash);
                    splash.setImageBitmap(valrerenContext.getPhotoManager().getBitMapCache(valrerenContext.getApp().splash, null));
                } else {
                    apiTaskFragment.downloadApp(nameApp);
                    // For a single app, the bundled splash and a horizontal progress dialog are
                    // shown during the download. In other cases this branch sets no layout, which
                    // is why the view lookups further down are null-checked.
                    if (valrerenContext.isSingleApp()) {
                        setContentView(R.layout.activity_splash);
                        ImageView splash = (ImageView) findViewById(R.id.splash);
                        splash.setImageResource(R.drawable.splash_app);
                        apiTaskFragment.setShowDialog(true);
                        apiTaskFragment.setProgressDialogType(ApiTaskFragment.DIALOG_HORIZONTAL);
                    }
                }
            } else {
                // Code-entry screen, with progress dialogs turned on for the requests started from
                // it.
                apiTaskFragment.setShowDialog(true);
                setContentView(R.layout.activity_main);

                View backbutton = findViewById(R.id.backbutton);
                backbutton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });

                ImageView loginIcon = (ImageView) findViewById(R.id.loginIcon);
                if (loginIcon != null) {
                    // Both icons are tinted with the app button color. The null checks cover
                    // layouts that lack these views.
                    Tools.applyColor(loginIcon, Color.parseColor(valrerenContext.getAppButtonColor()));
                }

                ImageView backButtonImage = (ImageView) findViewById(R.id.backButtonImage);
                if (backButtonImage != null) {
                    Tools.applyColor(backButtonImage, Color.parseColor(valrerenContext.getAppButtonColor()));
                }

                if (valrerenContext.isContainerPrivate() && valrerenContext.isGlobalMode()) {
                    // Hide action bar if user has no downloaded apps and it's viewing the download view
                    if (valrerenContext.getDatabaseManager().getAppRepository().findMyApps().getCount() == 0) {
                        View action_bar_container = findViewById(R.id.action_bar_container);
                        if (action_bar_container != null) {
                            action_bar_container.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }

        // Which layout is set, if any, depends on the branch above, so every lookup from here on
        // may return null.
        View button = findViewById(R.id.button);
        if (button != null) {
            UITools.storeButton(button, this, 5, 15);
        }

        TextView download_app = (TextView) findViewById(R.id.download_app);
        // For a private container, the entry labels switch to the private-code wording.
        if (download_app != null &&
                valrerenContext.isContainerPrivate()) {
            download_app.setText(R.string.private_app_code);
        }
        TextView enter_download_app_code = (TextView) findViewById(R.id.enter_download_app_code);
        if (enter_download_app_code != null &&
                valrerenContext.isContainerPrivate()) {
            enter_download_app_code.setText(R.string.private_download_app_code);
        }
    }

    /**
     * Tasks callbacks
     */
    @Override
    public void onTaskFinished(Integer action, Object object, ApiException apiException) {
        // Action codes: 41 opens the app for the returned code, 42 opens AppDetailActivity for the
        // returned App, 19 marks the install and starts the splash, and 39 queues an
        // ApiAppConfigTask. For 41, 42 and 19, exceptions other than AppNotExistsApiException
        // produce no alert.
        switch (action) {
            case 41:
                if (apiException == null) {
                    String code = (String) object;
                    // Same mode switch as the load_app path, done before doOpenApp.
                    valrerenContext.codeOfTheDeathGlobalModeFalse(code);
                    doOpenApp(null, code);
                } else if (apiException instanceof AppNotExistsApiException) {
                    UITools.alertUser(getApplicationContext(), getString(R.string.incorrect_download_app_code), false, null, null);
                }
                break;
            case 42:
                if (apiException == null) {
                    App app = (App) object;
                    Intent intent = new Intent(this, AppDetailActivity.class);
                    intent.putExtra("id", app.id);
                    startActivity(intent);
                } else if (apiException instanceof AppNotExistsApiException) {
                    UITools.alertUser(getApplicationContext(), getString(R.string.incorrect_download_app_code), false, null, null);
                }
                break;
            case 19:
                if (apiException == null) {
                    AppPreferences appPreferences = ValrerenContext.getInstance().getAppPref();
                    // Saving installed and the current database version means the next launch
                    // takes the installed branch of onCreate.
                    appPreferences.config.installed = true;
                    appPreferences.config.databaseVersion = DatabaseHelper.DATABASE_VERSION;
                    appPreferences.save();
                    startSplash();
                } else if (apiException instanceof AppNotExistsApiException) {
                    UITools.alertUser(getApplicationContext(), "error", false, null, null);
                }

                break;
            case 39:
                // The config task is queued on the shared ManagerTask and then launched.
                managerTask.addTask(new ApiAppConfigTask(apiTaskFragment));
                managerTask.launch();
                break;
        }
    }

    /**
     * Start Splash
     */
    private void startSplash() {
        Intent intent = new Intent(this, SplashActivity.class);
        // Check if it's coming from notification
        Notification notification = Notification.getNotificationFromIntent(getIntent());
        // Extras from a notification that launched this screen are copied onto the splash intent.
        if (!notification.isEmpty()) {
            notification.populateIntent(intent);
        }
        startActivity(intent);
        // finish keeps this router out of the back stack behind the splash screen.
        finish();
    }


    @Override
    public ApiTaskFragment getApiTaskFragment() {
        return apiTaskFragment;
    }

    /**
     * Open app code
     *
     * @param view
     */
    public void openApp(View view) {
        EditText input = (EditText) findViewById(R.id.app_code);
        String code = input.getText().toString();
        // Empty input is ignored without any message; a non-empty code with no connection triggers
        // the no-connection alert instead.
        if (code.length() > 0) {
            if (Tools.existConnection(this)) {
                apiTaskFragment.appContainerData(code);
            } else {
                UITools.alertUser(this, getString(R.string.error_no_connection), true, null, null);

            }
        }
    }

    /**
     * Every caller in this class passes null for code. When online, the private config is
     * requested from the configured API URL.
     */
    private void doOpenApp(String code, String appId) {
        if (Tools.existConnection(this)) {
            String apiUrlRequester = valrerenContext.getConfigString("com.valreren.app.CONFIG_API_URL");
            apiTaskFragment.appPrivateConfig(apiUrlRequester, code, appId);
        } else {
            // Offline opening needs both the private and the public stored configs. If either is
            // missing, the alert's button sends the user to AppListActivity and closes this
            // screen.
            if (valrerenContext.existsLocalPrivateConfig(appId) && valrerenContext.existsLocalPublicConfig(appId)) {
                valrerenContext.loadLocalPrivateAppConfig(appId);
                valrerenContext.loadLocalPublicAppConfig(appId);
                AppPreferences appPreferences = ValrerenContext.getInstance().getAppPref();
                appPreferences.config.installed = true;
                appPreferences.config.databaseVersion = DatabaseHelper.DATABASE_VERSION;
                appPreferences.save();
                startSplash();
            } else {
                UITools.alertUser(this, getString(R.string.error_no_connection), true,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(MainActivity.this, AppListActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }, null
                );
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause limits bus events to while the activity is
        // in the foreground.
        ValrerenApplication.bus.register(this);
    }

    @Subscribe
    @SuppressWarnings("UnusedParameters")
    public void onSessionExpired(RetrieveAccessTokenException e) {
        // Session expiry and not-authorized errors are handled the same way, by the shared
        // sessionExpired helper.
        Tools.sessionExpired(valrerenContext, this);
    }

    @Subscribe
    @SuppressWarnings("UnusedParameters")
    public void onNotAuthorize(NotAuthorizedException e) {
        Tools.sessionExpired(valrerenContext, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ValrerenApplication.bus.unregister(this);
    }
}
