package com.valreren.app.api.listener;

import com.valreren.app.api.exception.ApiException;

/**
 * Receives the life cycle of an ApiTask. setMessage and setProgress may be called off the main
 * thread.
 */
public interface ApiTaskListener {

    void onTaskStarted();

    /** lastError is null on success. */
    void onTaskFinished(Integer action, Object result, ApiException lastError);

    void setMessage(String message);

    void setProgress(int total, int current);
}
