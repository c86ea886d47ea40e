/*
 * On create, the activity fills the header and list and requests the questions. The task results
 * come back through processTaskFinish by action number. After a successful send, it clears the box
 * and requests the list again. agendaItem and speakerId come from the intent and are shared by the
 * loading, sending and click code.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.AgendaQuestion;
import com.valreren.app.model.Speaker;
import com.valreren.app.utils.PartUtil;

import java.util.List;

/**
 * The questions sent to the speakers of one agenda item (action 20), and a box to send one more
 * (action 21): to the speaker of ARG_BLOCK_SPEAKER_ID, or to all its speakers without it. A tapped
 * question opens AgendaQuestionDetailActivity.
 */
public class AgendaQuestionsActivity extends ValrerenActionBarActivity {

    /**
     * Serializable AgendaItem extra; the activity reads its name and id, so it is required.
     */
    public static final String ARG_AGENDA_ITEM = "com.valreren.app.activity.AgendaQuestionsActivity.ARG_AGENDA_ITEM";
    /**
     * Optional speaker id. When it is absent, questions go to all speakers.
     */
    public static final String ARG_BLOCK_SPEAKER_ID = "com.valreren.app.activity.AgendaQuestionsActivity.ARG_BLOCK_SPEAKER_ID";

    private AgendaItem agendaItem;
    private String speakerId;
    private ArrayAdapter<AgendaQuestion> adapter;
    private EditText questionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without access, no layout is set and no task is started.
        if (!grantedAccess) {
            return;
        }
        setContentView(R.layout.activity_agenda_questions);
        agendaItem = (AgendaItem) getIntent().getSerializableExtra(ARG_AGENDA_ITEM);
        speakerId = getIntent().getStringExtra(ARG_BLOCK_SPEAKER_ID);
        // An id that finds no speaker also shows the "to all speakers" header, but the id is still
        // sent with new questions.
        Speaker speaker = speakerId == null ? null : valrerenContext.getDatabaseManager().getSpeakerRepository().findOneById(speakerId);
        PartUtil.populatePartDetailHeaderType2(findViewById(R.id.header), agendaItem.name,
                speaker != null ? speaker.name : getString(R.string.to_all_speakers));

        // super.getView binds the item's toString into text1, and the override then replaces it
        // with the body and puts the author's full name in text2.
        adapter = new ArrayAdapter<AgendaQuestion>(this, android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                AgendaQuestion question = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(question.body);
                ((TextView) row.findViewById(android.R.id.text2)).setText(question.fullName);
                return row;
            }
        };
        ListView list = (ListView) findViewById(R.id.list);
        list.setEmptyView(findViewById(R.id.empty));
        list.setAdapter(adapter);
        // The question is passed whole as an extra, and the section id is forwarded unchanged.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AgendaQuestionsActivity.this, AgendaQuestionDetailActivity.class);
                intent.putExtra(AgendaQuestionDetailActivity.ARG_AGENDA_QUESTION_ITEM, adapter.getItem(position));
                intent.putExtra("section_id", getIntent().getStringExtra("section_id"));
                startActivity(intent);
            }
        });

        questionText = (EditText) findViewById(R.id.question);
        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank text sends nothing. The box keeps the text until action 21 confirms the
                // send, so a failed send can be retried.
                String body = questionText.getText().toString().trim();
                if (body.length() > 0 && existsConnectionOrAlertUser()) {
                    apiTaskFragment.sendAgendaQuestion(valrerenContext.getCurrentAppEvent(), agendaItem.id, speakerId, body);
                }
            }
        });
        loadQuestions();
    }

    /**
     * When offline, the user is alerted and the current list stays.
     */
    private void loadQuestions() {
        if (existsConnectionOrAlertUser()) {
            apiTaskFragment.agendaQuestions(valrerenContext.getCurrentAppEvent(), agendaItem.id);
        }
    }

    @Override
    protected void processTaskFinish(Integer action, Object result) {
        // Action 20's result replaces the whole list. Action 21 only triggers a reload, and its
        // result is not read.
        if (action == 20) {
            adapter.clear();
            adapter.addAll((List<AgendaQuestion>) result);
        } else if (action == 21) {
            questionText.setText("");
            Toast.makeText(this, R.string.question_sent, Toast.LENGTH_SHORT).show();
            loadQuestions();
        }
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }
}
