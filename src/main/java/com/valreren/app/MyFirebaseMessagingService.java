/*
 * Turns the data payload of push messages into a Notification. A message is shown only when its
 * payload is non-empty, no update is running and its type is valid. Then onMessageReceived posts a
 * NotificationEvent on the application bus if an activity is visible, or builds a system
 * notification through createNewNotificationSystem. That method chooses the launch activity by
 * single-app mode and attaches the notification's data to the intent. When an app_id is given, it
 * also looks the app up to use its title and cached icon. The hash of the notification id is both
 * the PendingIntent request code and the system notification id.
 */
package com.valreren.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.valreren.app.activity.AppListActivity;
import com.valreren.app.activity.MainActivity;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.event.NotificationEvent;
import com.valreren.app.model.App;
import com.valreren.app.model.AppEvent;
import com.valreren.app.service.Notification;
import com.valreren.app.utils.BitmapTools;
import com.valreren.app.utils.Tools;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Fallback id for messages without notification_id; all such notifications share it, so each
     * one replaces the previous one in the tray.
     */
    public static final int NOTIFICATION_ID = 1;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        super.onMessageReceived(remoteMessage);
        Log.d("FIREBASE", "onMessageReceived");

        // Only the data map is read; any of the keys read below may be absent, and Map.get then
        // leaves the matching field null.
        Map<String, String> data = remoteMessage.getData();

        // DO NOT ALLOW TO SEE THE NOTIFICATION IF IS UPDATING
        if (!data.isEmpty() && !ValrerenContext.getIsUpdating()) {
            Notification notification = new Notification();
            notification.message = data.get("message");
            notification.notificationId = data.get("notification_id");
            notification.eventId = data.get("app_event_id");
            notification.itemType = data.get("item_type");
            notification.appId = data.get("app_id");

            // We Show the notification only if it has a valid type
            if (notification.hasValidType()) {

                if (ValrerenApplication.isActivityVisible()) {
                    // If the application opened we show the Alert
                    // Sending event the bus
                    ValrerenApplication.bus.post(new NotificationEvent(notification));
                } else {
                    // If the application are in background
                    createNewNotificationSystem(notification);
                }
            }
        }
    }

    private void createNewNotificationSystem(Notification notification) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent resultIntent;
        ValrerenContext valrerenContext = ValrerenContext.getInstance();
        String appName = null;
        // A blank LOAD_APP_NAME config leaves appName null, so in single-app mode the load_app
        // extra is null.
        if(!valrerenContext.getConfigString("com.valreren.app.LOAD_APP_NAME").equals("")){
            appName = valrerenContext.getConfigString("com.valreren.app.LOAD_APP_NAME");
        }

        // Multi-app builds return to the app list; single-app builds open MainActivity directly
        // with the app to load.
        if (!valrerenContext.isSingleApp()) {
            resultIntent = new Intent(this, AppListActivity.class);
        } else {
            resultIntent = new Intent(this, MainActivity.class);
            resultIntent.putExtra("load_app", appName);
        }

        // Add the data
        notification.populateIntent(resultIntent);

        // CLEAR_TOP with SINGLE_TOP delivers the intent to an existing instance of the target
        // activity instead of stacking a new one.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // A distinct request code per notification id keeps the pending intents of different
        // notifications from being merged into one; FLAG_ONE_SHOT lets each be used once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                notification.notificationId != null ? notification.notificationId.hashCode() : NOTIFICATION_ID, resultIntent, PendingIntent.FLAG_ONE_SHOT);

        NotificationChannel mChannel = null;
        String CHANNEL_ID = "valreren_channel_1";

        // Channels exist only from Android O; creating a channel whose id already exists makes no
        // change, so this can run for every notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;  //Set the importance level
            mChannel = new NotificationChannel(CHANNEL_ID,
                    "channel",
                    importance);

            mNotificationManager.createNotificationChannel(mChannel);
        }

        String appID = notification.appId;

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(getNotificationIcon())
                        .setContentTitle(getString(R.string.notifications))
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(notification.message))
                        .setContentText(notification.message);
        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setDefaults(android.app.Notification.DEFAULT_SOUND | android.app.Notification.DEFAULT_VIBRATE);

        if (mChannel != null) {
            mBuilder.setChannelId(CHANNEL_ID);
        }

        // hasAppIcon records that the app branch below has already posted the notification, so the
        // fallback at the end does not post it a second time.
        boolean hasAppIcon = false;
        // Busca la cache del icono de la aplicacion si tiene appID y el icono para aplicarlo en la notificacion

        String currenAppName = null;
        AppEvent currentAppEvent = null;
        if (appID != null) {

            // The app lookup runs in global mode. When an app is open, its name and event are
            // remembered so that app can be restored right after findOneById.
            if (!valrerenContext.isGlobalMode()) {
                currenAppName = valrerenContext.appActive();
                currentAppEvent = valrerenContext.getCurrentAppEvent();
                valrerenContext.codeOfTheDeathGlobalModeTrue();
            }

            App app = valrerenContext.getDatabaseManager().getAppRepository().findOneById(appID);

            if(currenAppName != null){
                valrerenContext.codeOfTheDeathGlobalModeFalse(currenAppName);
                valrerenContext.setCurrentAppEvent(currentAppEvent);
            }

            // A found app replaces the generic title with its own title, even when it has no icon.
            if(app!=null) {
                mBuilder.setContentTitle(app.title);
            }

            if(app != null && app.icon!=null) {
                hasAppIcon = true;

                // The icon comes from the photo cache only; on a null result the notification
                // still goes out, without a large icon.
                Bitmap bitmap = valrerenContext.getPhotoManager().getBitMapCache(app.icon, null);

                if(bitmap!=null){
                    // The bitmap is resized to 64 dp converted to pixels for the screen density,
                    // e.g. 192 px at density 3.
                    mBuilder.setLargeIcon(BitmapTools.getResizedBitmap(bitmap,Tools.dpToPx(getBaseContext(),64)));
                }

                if (notification.notificationId != null) {
                    mNotificationManager.notify(notification.notificationId.hashCode(), mBuilder.build());
                } else {
                    mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
                }
            }

        }

        // Reached when there is no app_id, the app is not found, or it has no icon.
        if(!hasAppIcon){
            if (notification.notificationId != null) {
                mNotificationManager.notify(notification.notificationId.hashCode(), mBuilder.build());
            } else {
                mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
            }
        }
    }

    private int getNotificationIcon() {
        // The silhouette drawable is used only for multi-app builds on Lollipop or later;
        // single-app builds and older versions use the launcher mipmap.
        boolean useWhiteIcon = !ValrerenContext.getInstance().isSingleApp() && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_launcher_silhouette : R.mipmap.ic_launcher;
    }
}
