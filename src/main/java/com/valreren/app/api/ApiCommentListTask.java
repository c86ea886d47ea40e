package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.AppEvent;

import java.io.IOException;

/**
 * Reads the comment wall of the event through CommentManager; returns ArrayList&lt;Comment&gt;.
 * The comments count as read from then on.
 */
public class ApiCommentListTask extends ApiTask {

    protected final AppEvent appEvent;

    public ApiCommentListTask(ApiTaskListener listener, AppEvent appEvent) {
        super(listener);
        this.appEvent = appEvent;
    }

    @Override
    protected Object doAction() throws ApiException, IOException {
        long now = System.currentTimeMillis();
        Object comments = valrerenContext.getCommentManager().getComments(appEvent);
        valrerenContext.setNbUnreadComments(0);
        valrerenContext.setLastCheckComments(now);
        return comments;
    }

    @Override
    protected Integer getAction() {
        return 22;
    }
}
