package com.valreren.app.manager;

import android.content.Context;

import com.valreren.app.api.ApiConst;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Comment;
import com.valreren.app.parser.BaseParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The comment wall of an event, read from and written to the API (network calls: run them in a
 * task).
 */
public class CommentManager {

    private final Context context;

    public CommentManager(Context context) {
        this.context = context;
    }

    /** The comments of the event (URL_COMMENT_LIST), oldest first as the server sends them. */
    public ArrayList<Comment> getComments(AppEvent appEvent) throws ApiException, IOException {
        ArrayList<Comment> comments = BaseParser.gson().fromJson(api()
                .call(String.format(ApiConst.URL_COMMENT_LIST, appEvent.id), appEvent).get("comments"),
                new TypeToken<ArrayList<Comment>>() {}.getType());
        return comments == null ? new ArrayList<Comment>() : comments;
    }

    /** Posts a comment by the logged user (URL_COMMENT_CREATE) and returns it as stored. */
    public Comment createComment(AppEvent appEvent, String body) throws ApiException, IOException {
        return BaseParser.gson().fromJson(api().call(String.format(ApiConst.URL_COMMENT_CREATE, appEvent.id),
                appEvent, "body", body).get("comment"), Comment.class);
    }

    /** Comments of others posted after lastCheck (ms; null = all) (URL_COMMENT_NB_UNREAD). */
    public int getNbUnread(AppEvent appEvent, Long lastCheck) throws ApiException, IOException {
        return api().call(String.format(ApiConst.URL_COMMENT_NB_UNREAD, appEvent.id), appEvent,
                "last_check", lastCheck == null ? "" : String.valueOf(lastCheck / 1000L))
                .get("nb_unread").getAsInt();
    }

    private ApiManager api() {
        return ValrerenContext.getInstance().getApiManager();
    }
}
