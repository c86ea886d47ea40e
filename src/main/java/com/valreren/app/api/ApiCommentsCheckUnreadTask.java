package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.event.SynCheckNotificationEvent;
import com.valreren.app.model.AppEvent;

import java.io.IOException;

/**
 * Counts the comments of others posted since lastCheck (URL_COMMENT_NB_UNREAD; all of them when
 * null), adds them to the unread count and moves the check time. Returns SynCheckNotificationEvent
 * when there are new ones, so the drawer badges refresh.
 */
public class ApiCommentsCheckUnreadTask extends ApiTask {

    private final AppEvent appEvent;
    private final Long lastCheck;

    public ApiCommentsCheckUnreadTask(AppEvent appEvent, Long lastCheck, ApiTaskListener listener) {
        super(listener);
        this.appEvent = appEvent;
        this.lastCheck = lastCheck;
    }

    @Override
    protected Object doAction() throws ApiException, IOException {
        long now = System.currentTimeMillis();
        int count = valrerenContext.getCommentManager().getNbUnread(appEvent, lastCheck);
        valrerenContext.setNbUnreadComments(valrerenContext.getNbUnReadComments() + count);
        valrerenContext.setLastCheckComments(now);
        return count > 0 ? new SynCheckNotificationEvent(count) : null;
    }

    @Override
    protected Integer getAction() {
        return 10;
    }
}
