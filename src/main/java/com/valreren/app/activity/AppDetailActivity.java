/*
 * Detail screen for one catalogue app, found by the id extra; it finishes at once when the id is
 * unknown. It shows the title, organizer, description, event dates and artwork. It shows either
 * the download button or the open button, depending on whether the app is already stored.
 * Downloads run through a headless ApiTaskFragment, and the result comes back in onTaskFinished,
 * which toggles the buttons again and opens the app on success. Opening resets the shared
 * ValrerenContext but keeps the preferences, records the open time, loads the app's local configs
 * and starts MainActivity.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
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
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;
import com.squareup.picasso.Picasso;

import java.util.Date;

public class AppDetailActivity extends FragmentActivity implements ApiTaskFragmentListener {

    private FragmentManager fm;
    private ApiTaskFragment apiTaskFragment;
    protected static final String TAG_TASK_FRAGMENT = "task_fragment";
    private ValrerenContext valrerenContext;
    private Button downloadButton;
    private Button openButton;
    private App app;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        valrerenContext = ValrerenContext.getInstance();

        fm = getSupportFragmentManager();
        // The lookup by tag reuses the fragment the manager restores after a configuration change,
        // so a second one is not added.
        apiTaskFragment = (ApiTaskFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);

        if (apiTaskFragment == null) {
            apiTaskFragment = new ApiTaskFragment();
            // The progress dialog starts off and is turned on only when the user starts a
            // download.
            apiTaskFragment.setShowDialog(false);
            fm.beginTransaction().add(apiTaskFragment, TAG_TASK_FRAGMENT).commit();
        }

        final String id = getIntent().getStringExtra("id");
        app = valrerenContext.getDatabaseManager().getAppRepository().findOneById(id);

        if (app == null) {
            finish();
        } else {

            setContentView(R.layout.activity_app_detail);

            TextView organizator = (TextView) findViewById(R.id.organizator);
            organizator.setText(app.organizer);

            TextView titleTextView = (TextView) findViewById(R.id.title);
            titleTextView.setText(app.title);


            final View images_container = findViewById(R.id.images_container);

            // The sizes depend on the container width, which is known only after layout, so they
            // are set in a global layout listener.
            images_container.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {

                            // removeOnGlobalLayoutListener exists only from Jelly Bean; on older
                            // versions the listener stays attached and runs again on later layout
                            // passes.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                images_container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }


                            final int totalWidth = images_container.getWidth();

                            // The horizontal photo takes 2.5 quarters of the width, with a 2:1 ratio
                            final int totalPortions = totalWidth / 4;

                            final int horizontalPhotoWidth =(int) (totalPortions * 2.5);
                            final int horizontalPhotoHeight = horizontalPhotoWidth / 2;
                            // Get the Event Horizontal Photo
                            ImageView image_app_top = (ImageView) findViewById(R.id.image_app_top);
                            ViewGroup.LayoutParams image_app_topParams = image_app_top.getLayoutParams();

                            image_app_topParams.width = horizontalPhotoWidth;
                            image_app_topParams.height = horizontalPhotoHeight;
                            image_app_top.setLayoutParams(image_app_topParams);

                            // fit() scales the image to the size just set. Both images use the
                            // same BitmapBorderTransformation, with 1 dp and 11 dp values and a
                            // gray color.
                            Picasso.get().load(app.horizontal_photo_url)
                                    .transform(new BitmapBorderTransformation(Tools.dpToPx(getBaseContext(), 1),
                                            Tools.dpToPx(getBaseContext(), 11),
                                            Color.parseColor("#C2C2C2"))).fit()
                                    .into(image_app_top);


                            ImageView icon = (ImageView) findViewById(R.id.icon);
                            ViewGroup.LayoutParams iconParams = icon.getLayoutParams();
                            iconParams.height = horizontalPhotoHeight;
                            iconParams.width = horizontalPhotoHeight;
                            icon.setLayoutParams(iconParams);

                            Picasso.get().load(app.icon)
                                    .transform(new BitmapBorderTransformation(Tools.dpToPx(getBaseContext(), 1),
                                            Tools.dpToPx(getBaseContext(), 11),
                                            Color.parseColor("#C2C2C2")))
                                    .fit()
                                    .into(icon);

                        }
                    });

            // The dates row is filled only when an event exists for this app; otherwise it keeps
            // its layout text.
            AppEvent appEvent = ValrerenContext.getInstance().getDatabaseManager().getAppEventRepository().findOneByAppId(app.id);

            if(appEvent!=null){

                TextView datesTextView = (TextView) findViewById(R.id.dates);
                datesTextView.setTextColor(Color.parseColor(valrerenContext.getAppButtonColor()));
                // Both dates are formatted as day/month/year in the event's own timezone, with the
                // date-row color taken from the app button color.
                datesTextView.setText(DateHelper.formatDate2(getApplicationContext(),appEvent.dateFrom, "dd/MM/yyyy", appEvent.timezone) + " - " + DateHelper.formatDate2(getBaseContext(),appEvent.dateTo, "dd/MM/yyyy", appEvent.timezone));

            }

            downloadButton = (Button) findViewById(R.id.download);
            downloadButton.setText(Tools.wordFirstCap(downloadButton.getText().toString()));
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // With no connection, the user is alerted and no request is sent.
                    if (Tools.existConnection(AppDetailActivity.this)) {
                        apiTaskFragment.setShowDialog(true);
                        apiTaskFragment.downloadApp(app.name);

                    } else {

                        UITools.alertUser(
                                AppDetailActivity.this,
                                getString(R.string.error_no_connection),
                                true,
                                null,
                                null);
                    }
                }
            });
            // The button is styled for the store look, after its text has been changed to
            // first-capital form.
            UITools.storeButton(downloadButton, this, 5, 5);

            openButton = (Button) findViewById(R.id.open);
            openButton.setText(Tools.wordFirstCap(openButton.getText().toString()));
            openButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openApp(id);
                }
            });

            TextView description = (TextView) findViewById(R.id.description);
            description.setText(app.description);

            this.toggleButton();

            View backbutton = findViewById(R.id.backbutton);
            backbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            final ImageView backButtonImage = (ImageView) findViewById(R.id.backButtonImage);
            if (backButtonImage != null) {
                Tools.applyColor(backButtonImage, Color.parseColor(
                        valrerenContext.getAppButtonColor())
                );
            }
        }
    }

    /**
     * Re-reads the app from the repository instead of using the field, and saves its last_opened
     * time before the context is reset.
     */
    private void openApp(String id) {
        app = valrerenContext.getDatabaseManager().getAppRepository().findOneById(id);
        app.last_opened = new Date();

        valrerenContext.getDatabaseManager().getAppRepository().update(app);

        // Keep the current preferences across the context reset
        AppPreferences pref = valrerenContext.getAppPref();

        // The same preferences object is reset here and set back on the context once
        // doResetContext, the token deletion and the config resets are done.
        pref.reset();

        valrerenContext.doResetContext();
        valrerenContext.getApiManager().deleteToken();
        valrerenContext.setPrivateAppConfig(new PrivateAppConfig());
        valrerenContext.resetCheckForUpdates();

        valrerenContext.setAppPref(pref);

        // The current event and app are cleared and global mode is turned off before the chosen
        // app's local private and public configs are loaded by name.
        valrerenContext.setCurrentAppEvent(null);

        valrerenContext.setApp(null);
        valrerenContext.setGlobalMode(false);

        valrerenContext.loadLocalPrivateAppConfig(app.name);
        valrerenContext.loadLocalPublicAppConfig(app.name);

        // We have changed the current app to open
        Intent intent = new Intent(this, MainActivity.class);
        // MainActivity receives the app name as load_app, and this screen is finished so back does
        // not return to the detail page.
        intent.putExtra("load_app", app.name);
        startActivity(intent);

        finish();
    }

    private void toggleButton() {

        // The check uses the app name, and exactly one of the two buttons is left visible.
        if (valrerenContext.isAppDownloaded(app.name)) {
            downloadButton.setVisibility(View.GONE);
            openButton.setVisibility(View.VISIBLE);
        } else {
            downloadButton.setVisibility(View.VISIBLE);
            openButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTaskFinished(Integer action, Object object, ApiException exception) {

        switch (action) {

            // App download finished
            case 41:
                toggleButton();
                if (exception != null) {
                    // The exception's own message is shown only when mustAlertUser allows it;
                    // otherwise the user sees a generic sync error, and the app is not opened.
                    UITools.alertUser(this, exception.mustAlertUser() ? exception.getMessage() : getString(R.string.sync_error), true, null, null);
                    break;
                }
                // On success the app is opened by id, which reads it from the database again.
                openApp(app.id);
                break;

            default:
                break;
        }
    }

    @Override
    public ApiTaskFragment getApiTaskFragment() {
        return null;
    }
}
