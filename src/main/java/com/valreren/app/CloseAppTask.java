/*
 * Closes the open app once background work has drained. doInBackground polls the task manager of
 * ValrerenContext every 200 ms until its task list is empty. onPostExecute then runs on the UI
 * thread: it sets the stop flags of the two background services, saves and resets the user
 * manager, restores the stored locale and calls codeOfTheDeathGlobalModeTrue. Last, it relaunches
 * AppListActivity in a cleared task. The context passed in must be an Activity, because it is cast
 * and finished at the end.
 */
package com.valreren.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.valreren.app.activity.AppListActivity;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.User;
import com.valreren.app.service.CheckUpdatesBackgroundService;
import com.valreren.app.service.DownloadImagesService;

import java.util.ArrayList;

public class CloseAppTask extends AsyncTask<Void, Void, Void> {

    private Context context;
    private ValrerenContext valrerenContext;


    public CloseAppTask(Context context, ValrerenContext valrerenContext) {
        this.context = context;
        this.valrerenContext = valrerenContext;
    }

    @Override
    protected Void doInBackground(Void... params) {
        boolean finished = false;

        // Wait until every pending task has finished
        while (!finished) {

            try {
                // The sleep comes before each check, so the task pauses at least 200 ms even when
                // the list is already empty.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            ArrayList tasks = valrerenContext.getManagerTask().getTasks();

            if (tasks.size() == 0) {
                finished = true;
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {

        CheckUpdatesBackgroundService.forzeStop = true;
        DownloadImagesService.forzeStop = true;

        // The user is read and saved before resetUserManager, so its state is stored before the
        // manager holding it is replaced.
        User user = valrerenContext.getUserManager().getUser();
        valrerenContext.getUserManager().saveUser(user);
        valrerenContext.resetUserManager();

        // Restore the original locale
        Resources res = context.getResources();
        Configuration conf = res.getConfiguration();
        conf.locale = valrerenContext.getOriginalAndGenuineAwesomeLocale();
        res.updateConfiguration(conf, null);

        valrerenContext.codeOfTheDeathGlobalModeTrue();

        // Start the Intent
        Intent intent = new Intent(context, AppListActivity.class);
        // Clears History
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // The new activity is started before this one is finished, and the cleared task means back
        // from the app list cannot return into the closed app.
        context.startActivity(intent);
        ((Activity) context).finish();
    }
}
