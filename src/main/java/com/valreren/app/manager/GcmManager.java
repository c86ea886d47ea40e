package com.valreren.app.manager;

import android.content.Context;

import com.valreren.app.api.ApiConst;
import com.valreren.app.api.ApiTask;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.backgroundtask.manager.ManagerTask;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

/**
 * Push registration: sends the device's push token to the app API (URL_DEVICE_REGISTER).
 */
public class GcmManager {

    /** Action of the registration task. */
    public static final int ACTION_REGISTER_DEVICE = 24;

    private final Context context;

    public GcmManager(Context context) {
        this.context = context;
    }

    /** Queues the registration of the current push token (nothing when there is none yet). */
    public void registerDevice() {
        final String pushToken = FirebaseInstanceId.getInstance().getToken();
        if (pushToken == null) {
            return;
        }
        ManagerTask managerTask = ValrerenContext.getInstance().getManagerTask();
        managerTask.addTask(new ApiTask(null) {
            @Override
            protected Object doAction() throws ApiException, IOException {
                valrerenContext.getApiManager().call(ApiConst.URL_DEVICE_REGISTER, null, "push_token", pushToken);
                return null;
            }

            @Override
            protected Integer getAction() {
                return ACTION_REGISTER_DEVICE;
            }
        });
        managerTask.launch();
    }
}
