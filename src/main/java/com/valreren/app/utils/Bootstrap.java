/*
 * Gates an activity before it shows content. Exempt screens always pass. Other activities are
 * redirected, in order, to the app password screen, the login screen or the sync screen, depending
 * on app and section settings. A false return means the activity has started its replacement and
 * finished itself.
 */
package com.valreren.app.utils;

import android.app.Activity;
import android.content.Intent;

import com.valreren.app.activity.AcceptTermOfUseActivity;
import com.valreren.app.activity.AppPasswordActivity;
import com.valreren.app.activity.SyncAppActivity;
import com.valreren.app.activity.LoginActivity;
import com.valreren.app.activity.RegisterActivity;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.activity.otherservices.OtherServiceActivity;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.App;
import com.valreren.app.model.Section;
import com.valreren.app.model.User;

public class Bootstrap {

    /**
     * Returns true when the caller may continue. The sync case is the one redirect that returns
     * true, because it starts SyncAppActivity on top without finishing the caller.
     */
    public static boolean init(Activity activity) {
        if (activity instanceof LoginActivity || activity instanceof RegisterActivity
                || activity instanceof OtherServiceActivity ||
                activity instanceof AppPasswordActivity
                || activity instanceof OtherServiceActivity
                || activity instanceof AcceptTermOfUseActivity) {
            return true;
        }
        final ValrerenContext valrerenContext = ValrerenContext.getInstance();
        final App app = valrerenContext.getApp();
        final User user = valrerenContext.getUserManager().getUser();
        // The app password check comes first, so a password-protected private app shows the
        // password screen before any login screen.
        if (app.hasAppPassword && user.getGlobalPassword() == null) {
            Intent intent = new Intent(activity, AppPasswordActivity.class);
            activity.startActivity(intent);
            activity.finish();
            return false;
        }

        if (app.privateApp && !valrerenContext.getApiManager().isUserLogged()) {
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivity(intent);
            activity.finish();
            return false;
        }
        // Every activity that reaches this point must be an ValrerenActionBarActivity, or this cast
        // throws.
        final Section section = ((ValrerenActionBarActivity) activity).getSection();
        // A null section is treated as public; only non-public sections need a logged-in user and
        // then a synced event login.
        if (section != null && !section.isPublic) {
            if (!valrerenContext.getApiManager().isUserLogged()) {
                Intent intent = new Intent(activity, LoginActivity.class);
                // from_section carries the section id to the screen that is started.
                intent.putExtra("from_section", ((ValrerenActionBarActivity) activity).getSection().id);
                activity.startActivity(intent);
                activity.finish();
                return false;
            }
            if (!valrerenContext.getApiManager().isAppEventSyncLogged()) {
                Intent intent = new Intent(activity, SyncAppActivity.class);
                intent.putExtra("from_section", ((ValrerenActionBarActivity) activity).getSection().id);
                activity.startActivity(intent);
                return true;
            }
        }

        return true;
    }
}
