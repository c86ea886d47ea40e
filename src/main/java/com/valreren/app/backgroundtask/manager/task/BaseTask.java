package com.valreren.app.backgroundtask.manager.task;

import android.os.AsyncTask;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Background task with an id ("task_&lt;action&gt;" for API tasks) that tells its observers when it
 * ends, whether it finished or was cancelled.
 */
public abstract class BaseTask extends AsyncTask<Object, Object, Object> {

    /** Told on the main thread when a task has finished or was cancelled. */
    public interface OnTaskDoneListener {
        void onTaskDone(BaseTask task);
    }

    private String id;
    private final List<OnTaskDoneListener> doneListeners = new CopyOnWriteArrayList<>();

    protected BaseTask(OnTaskDoneListener doneListener) {
        addOnTaskDoneListener(doneListener);
    }

    public void addOnTaskDoneListener(OnTaskDoneListener doneListener) {
        if (doneListener != null) {
            doneListeners.add(doneListener);
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** Progress in percent. */
    public abstract int getProgress();

    private void done() {
        for (OnTaskDoneListener l : doneListeners) {
            l.onTaskDone(this);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        done();
    }

    @Override
    protected void onCancelled(Object result) {
        done();
    }
}
