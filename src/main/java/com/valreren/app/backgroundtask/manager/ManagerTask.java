package com.valreren.app.backgroundtask.manager;

import android.os.AsyncTask;

import com.valreren.app.backgroundtask.manager.task.BaseTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Queue of background tasks. launch() starts the queued tasks in parallel on the AsyncTask thread
 * pool (so a CloseAppTask waiting on the serial executor never blocks them); a task leaves the
 * list when it has finished or was cancelled. getTasks() is safe from any thread.
 */
public class ManagerTask implements BaseTask.OnTaskDoneListener {

    private final ArrayList<BaseTask> tasks = new ArrayList<>();
    private final Map<String, Long> lastLaunch = new HashMap<>();

    public synchronized void addTask(BaseTask task) {
        task.addOnTaskDoneListener(this);
        tasks.add(task);
    }

    /** Starts every queued task that has not started yet. Call on the main thread. */
    public synchronized void launch() {
        for (BaseTask task : new ArrayList<>(tasks)) {
            if (task.getStatus() == AsyncTask.Status.PENDING) {
                lastLaunch.put(task.getId(), System.currentTimeMillis());
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /** A copy of the queued and running tasks: empty when nothing is pending. */
    public synchronized ArrayList<BaseTask> getTasks() {
        return new ArrayList<>(tasks);
    }

    /** True when no task with this id was launched within the last ms milliseconds. */
    public synchronized boolean passTimeForRelaunch(String taskId, long ms) {
        Long last = lastLaunch.get(taskId);
        return last == null || System.currentTimeMillis() - last > ms;
    }

    /** True when a task with this id is queued or running. */
    public synchronized boolean hasTask(String taskId) {
        for (BaseTask task : tasks) {
            if (taskId.equals(task.getId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized void onTaskDone(BaseTask task) {
        tasks.remove(task);
    }
}
