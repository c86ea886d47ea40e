package com.valreren.app.api.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.valreren.app.activity.otherservices.OtherServiceActivity;
import com.valreren.app.api.*;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskFragmentListener;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.backgroundtask.manager.ManagerTask;
import com.valreren.app.backgroundtask.manager.task.BaseTask;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Survey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Retained headless fragment that starts the API tasks of its screen (through the ManagerTask),
 * shows an optional progress dialog while they run and relays each result to the host activity,
 * an ApiTaskFragmentListener. Results that arrive while no activity is attached are kept until the
 * next one resumes.
 */
public class ApiTaskFragment extends Fragment implements ApiTaskListener {

    /** Progress dialog type: a horizontal bar (downloads); any other value is a spinner. */
    public static final int DIALOG_HORIZONTAL = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Object[]> pendingResults = new ArrayList<>();
    private boolean showDialog;
    private int progressDialogType;
    private ProgressDialog dialog;
    private boolean dialogWanted;
    private int running;
    private String message;
    private int total = 100;
    private int current;

    public ApiTaskFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (running > 0 && showDialog) {
            dialogWanted = true;
        }
        updateDialog();
        List<Object[]> results = new ArrayList<>(pendingResults);
        pendingResults.clear();
        for (Object[] r : results) {
            deliver((Integer) r[0], r[1], (ApiException) r[2]);
        }
    }

    @Override
    public void onDetach() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDetach();
    }

    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }

    public void setProgressDialogType(int type) {
        this.progressDialogType = type;
    }

    /** True while a task reporting to this fragment runs. */
    public boolean isTaskRunning() {
        return running > 0;
    }

    // ---- Tasks

    /** Queues and launches the task; with unique, nothing starts while one with its id runs. */
    private void start(ApiTask task, boolean unique) {
        ManagerTask managerTask = ValrerenContext.getInstance().getManagerTask();
        if (unique && managerTask.hasTask(task.getId())) {
            return;
        }
        task.addOnTaskDoneListener(new BaseTask.OnTaskDoneListener() {
            @Override
            public void onTaskDone(BaseTask t) {
                // A cancelled task never calls onTaskFinished.
                if (t.isCancelled()) {
                    taskEnded();
                }
            }
        });
        managerTask.addTask(task);
        managerTask.launch();
    }

    private void start(ApiTask task) {
        start(task, false);
    }

    public void globalLogin(String password) {
        start(new ApiGlobalLoginTask(this, password));
    }

    public void downloadApp(String appName) {
        start(new DownloadAppTask(this, appName));
    }

    public void appContainerData(String code) {
        start(new AppContainerDataTask(this, code));
    }

    public void appPrivateConfig(String urlPrefix, String code, String appName) {
        start(new AppPrivateConfigTask(this, urlPrefix, code, appName));
    }

    public void apps(String urlPrefix) {
        start(new AppsTask(this, urlPrefix));
    }

    public void deviceApps() {
        start(new DeviceAppsTask(this));
    }

    public void uninstallApp(String appName) {
        start(new UninstallAppTask(this, appName));
    }

    public void loginOtherService(OtherServiceActivity.OtherService otherService) {
        start(new ApiLoginOtherServiceTask(this, otherService));
    }

    public void login(String username, String password) {
        start(new ApiLoginTask(this, username, password));
    }

    /** Syncs the event into the local database (action 0); ends in SynAppEventEvent. */
    public void sync(AppEvent appEvent) {
        start(new ApiEventSyncTask(this, appEvent), true);
    }

    /** Attendee sync (action 4); unless forced, skipped while one is queued or running. */
    public void syncAttendees(AppEvent appEvent, boolean force) {
        start(new ApiAttendeeSyncTask(this, appEvent), !force);
    }

    public void eventAttend(AppEvent appEvent) {
        start(new ApiEventAttendTask(this, appEvent));
    }

    public void eventUnAttend(AppEvent appEvent) {
        start(new ApiEventUnattendTask(this, appEvent));
    }

    /** Survey sync of the event (action 8, result null). */
    public void syncSurveys(AppEvent appEvent) {
        start(new ApiSurveySyncTask(this, appEvent));
    }

    public void sendSurvey(AppEvent appEvent, Survey survey) {
        start(new ApiSendSurveyTask(this, appEvent, survey));
    }

    public void events() {
        start(new ApiEventsTask(this), true);
    }

    public void redeemCode(String code) {
        start(new ApiRedeemCodeTask(this, code));
    }

    public void register(HashMap<String, Object> fields) {
        start(new ApiRegisterTask(this, fields));
    }

    public void resendActivation(String email) {
        start(new ApiResendActivationTask(this, email));
    }

    public void attendeeProfile() {
        start(new ApiAttendeeProfileTask(this), true);
    }

    public void updateProfile(HashMap<String, Object> fields) {
        start(new ApiUpdateProfileTask(this, fields));
    }

    public void matchItem(String matchItemId, boolean offer, boolean add) {
        start(new ApiMatchItemTask(this, matchItemId, offer, add));
    }

    public void agendaQuestions(AppEvent appEvent, String agendaItemId) {
        start(new ApiAgendaQuestionsTask(this, appEvent, agendaItemId));
    }

    public void sendAgendaQuestion(AppEvent appEvent, String agendaItemId, String speakerId, String body) {
        start(new ApiSendAgendaQuestionTask(this, appEvent, agendaItemId, speakerId, body));
    }

    public void comments(AppEvent appEvent) {
        start(new ApiCommentListTask(this, appEvent));
    }

    public void createComment(AppEvent appEvent, String body) {
        start(new ApiCommentCreateTask(this, appEvent, body));
    }

    public void downloadDocument(String url, String suffix) {
        start(new ApiDownloadDocumentTask(this, url, suffix));
    }

    // ---- ApiTaskListener (may be called off the main thread)

    @Override
    public void onTaskStarted() {
        final boolean withDialog = showDialog;
        onMain(new Runnable() {
            @Override
            public void run() {
                running++;
                if (withDialog) {
                    message = null;
                    current = 0;
                    dialogWanted = true;
                    updateDialog();
                }
            }
        });
    }

    @Override
    public void onTaskFinished(final Integer action, final Object result, final ApiException lastError) {
        onMain(new Runnable() {
            @Override
            public void run() {
                taskEnded();
                if (getActivity() instanceof ApiTaskFragmentListener) {
                    deliver(action, result, lastError);
                } else {
                    pendingResults.add(new Object[]{action, result, lastError});
                }
            }
        });
    }

    @Override
    public void setMessage(final String text) {
        onMain(new Runnable() {
            @Override
            public void run() {
                message = text;
                if (dialog != null) {
                    dialog.setMessage(text);
                }
            }
        });
    }

    @Override
    public void setProgress(final int total, final int current) {
        onMain(new Runnable() {
            @Override
            public void run() {
                ApiTaskFragment.this.total = total;
                ApiTaskFragment.this.current = current;
                if (dialog != null) {
                    dialog.setMax(total);
                    dialog.setProgress(current);
                }
            }
        });
    }

    // ---- Internals

    private void deliver(Integer action, Object result, ApiException e) {
        ((ApiTaskFragmentListener) getActivity()).onTaskFinished(action, result, e);
    }

    private void taskEnded() {
        running = Math.max(0, running - 1);
        if (running == 0) {
            dialogWanted = false;
            updateDialog();
        }
    }

    private void updateDialog() {
        if (dialogWanted && dialog == null && getActivity() != null && !getActivity().isFinishing()) {
            dialog = new ProgressDialog(getActivity());
            dialog.setCancelable(false);
            if (progressDialogType == DIALOG_HORIZONTAL) {
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setMax(total);
                dialog.setProgress(current);
            }
            // A message view must exist from the start for later setMessage calls to show.
            dialog.setMessage(message == null ? "" : message);
            dialog.show();
        } else if (!dialogWanted && dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            handler.post(r);
        }
    }
}
