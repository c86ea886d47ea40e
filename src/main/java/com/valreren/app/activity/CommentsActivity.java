package com.valreren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.adapter.CommentsListAdapter;
import com.valreren.app.model.Comment;

import java.util.List;

/**
 * Comments section: the event's comment wall (own comments right, others left, oldest first),
 * reloaded on every resume (action 22, which also clears the unread count), and a box to post a
 * comment (action 23). The wall needs a logged user: others are sent to the login first.
 */
public class CommentsActivity extends ValrerenDrawerActivity {

    private CommentsListAdapter adapter;
    private ListView list;
    private EditText body;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!grantedAccess) {
            return;
        }
        if (!valrerenContext.getApiManager().isUserLogged() || valrerenContext.getUserManager().getUser().getAttendee() == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            if (getSection() != null) {
                intent.putExtra("from_section", getSection().id);
            }
            startActivity(intent);
            finish();
            return;
        }
        adapter = new CommentsListAdapter(this);
        list = (ListView) findViewById(R.id.list);
        list.setAdapter(adapter);
        body = (EditText) findViewById(R.id.comment_body);
        findViewById(R.id.comment_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_comments;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null && !isFinishing() && existsConnectionOrAlertUser()) {
            // Read now: the drawer (rendered after this, on the fragments' resume) shows no badge.
            valrerenContext.setNbUnreadComments(0);
            apiTaskFragment.comments(valrerenContext.getCurrentAppEvent());
        }
    }

    /** Posts the typed comment; an empty one is not sent. */
    private void send() {
        String text = body.getText().toString().trim();
        if (text.length() > 0 && existsConnectionOrAlertUser()) {
            apiTaskFragment.createComment(valrerenContext.getCurrentAppEvent(), text);
        }
    }

    @Override
    protected void processTaskFinish(Integer action, Object result) {
        if (adapter == null) {
            return;
        }
        if (action == 22) {
            adapter.addItems((List<?>) result);
        } else if (action == 23) {
            body.setText("");
            adapter.addItem((Comment) result);
        } else {
            return;
        }
        adapter.notifyDataSetChanged();
        list.setSelection(adapter.getCount() - 1);
    }
}
