/*
 * Uninstalls a downloaded app, but only while the context is in global mode; otherwise nothing
 * happens and the result is null. The user is deleted after codeOfTheDeathGlobalModeFalse, then
 * codeOfTheDeathGlobalModeTrue is called. After that the app's local configs, its downloaded entry
 * and its "<name>_app.db" database are removed, followed by the files in its event's photo
 * directory.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.model.App;
import com.valreren.app.model.AppEvent;

import java.io.File;
import java.io.IOException;

public class UninstallAppTask  extends ApiTask {

    private String appName;

    public UninstallAppTask(ApiTaskFragment apiTaskFragment,String appName) {
        super(apiTaskFragment);

        this.appName = appName;
    }

    @Override
    protected Integer getAction() {
        return 43;
    }

    @Override
    protected Object doAction() throws ApiException, IOException {

        if(this.valrerenContext.isGlobalMode()) {
            this.valrerenContext.codeOfTheDeathGlobalModeFalse(this.appName);
            this.valrerenContext.getUserManager().deleteUser();
            this.valrerenContext.codeOfTheDeathGlobalModeTrue();
            this.valrerenContext.deleteLocalPrivateAppConfig(this.appName);
            this.valrerenContext.deleteLocalPublicAppConfig(this.appName);
            this.valrerenContext.removeAppDownloaded(this.appName);
            this.valrerenContext.getContext().deleteDatabase(this.appName.concat("_app.db"));
            // Both lookups are dereferenced without checks, so the App row and an event for its id
            // must still be found after the deletes above.
            App app = this.valrerenContext.getDatabaseManager().
                    getAppRepository().findOneByName(this.appName);
            AppEvent appEvent = this.valrerenContext.getDatabaseManager().
                    getAppEventRepository().findOneByAppId(app.id);

            File mydir = this.valrerenContext.getPhotoManager().getDir(appEvent);
            // Only direct children are deleted, and the directory itself is kept.
            if (mydir.isDirectory()) {
                String[] children = mydir.list();
                for (int i = 0; i < children.length; i++) {
                    new File(mydir, children[i]).delete();
                }
            }
        }

        return null;
    }
}
