/*
 * Creates a comment through CommentManager, reusing appEvent from ApiCommentListTask.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.AppEvent;

import java.io.IOException;

/**
 * Posts a comment on the event wall through CommentManager; returns the created Comment.
 */
public class ApiCommentCreateTask extends ApiCommentListTask {

    private final String body;

    public ApiCommentCreateTask(ApiTaskListener listener, AppEvent appEvent, String body) {
        super(listener, appEvent);
        this.body = body;
    }

    /**
     * Overriding doAction skips the parent's unread-count and check-time updates, so posting does
     * not mark the wall as read.
     */
    @Override
    protected Object doAction() throws ApiException, IOException {
        return valrerenContext.getCommentManager().createComment(appEvent, body);
    }

    @Override
    protected Integer getAction() {
        return 23;
    }
}
