/*
 * Shows one agenda question: the asker, the addressee with photo and title, and the body. The
 * question arrives serialized in the intent, and its agenda item is loaded by id. The addressee is
 * chosen in order: the question's own speaker, then the agenda item's only speaker, then an
 * all-speakers label with an image tinted in the theme color.
 */
package com.valreren.app.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.AgendaQuestion;
import com.valreren.app.model.Speaker;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.Tools;

import java.util.ArrayList;

public class AgendaQuestionDetailActivity extends ValrerenActionBarActivity{

    public static final String ARG_AGENDA_QUESTION_ITEM = "com.valreren.app.activity.AgendaQuestionDetailActivity.ARG_AGENDA_QUESTION_ITEM";
    AgendaQuestion agendaQuestion;
    AgendaItem agendaItem;

    Speaker uniqueSpeaker;

    TextView messageTextView;
    TextView name;
    TextView nameTo;
    ImageView photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agenda_questions_detail);

        // The extra must be present, since agendaId is read from it right away.
        agendaQuestion = (AgendaQuestion) getIntent().getSerializableExtra(ARG_AGENDA_QUESTION_ITEM);

        messageTextView = (TextView) findViewById(R.id.body);
        name = (TextView) findViewById(R.id.name);
        nameTo = (TextView) findViewById(R.id.nameTo);
        photo = (ImageView) findViewById(R.id.photo);

        // The agenda item must exist in the local database, since its speaker ids are read next.
        agendaItem = valrerenContext.getDatabaseManager().getAgendaRepository().findOneById(agendaQuestion.agendaId);

        ArrayList<String> speakers = agendaItem.getSpeakersIds();

        // If it has is one speaker
        if (speakers.size() == 1) {
            uniqueSpeaker = valrerenContext.getDatabaseManager().getSpeakerRepository().findOneById(speakers.get(0));
        }

        // Check if the question is only to one speaker
        if (agendaQuestion.speaker != null) {

            // The speaker's list-size photo is loaded with the speaker list config, the same
            // config as in the unique-speaker branch.
            new ImageDownloader().download(agendaQuestion.speaker.getPhotoObject().list, photo,
                    valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getSpeakerListConfig(null));

            name.setText(agendaQuestion.fullName);
            nameTo.setText(agendaQuestion.speaker.name);
            setTitle(agendaQuestion.speaker.name);

        } else {

            name.setText(agendaQuestion.fullName);

            if (uniqueSpeaker != null) {

                new ImageDownloader().download(uniqueSpeaker.getPhotoObject().list,photo,
                        valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getSpeakerListConfig(null));

                nameTo.setText(uniqueSpeaker.name);
                setTitle(uniqueSpeaker.name);

            } else {

                nameTo.setText(R.string.to_all_speakers);
                setTitle(R.string.to_all_speakers);

                // A null url is passed with the question-list config and a callback that tints the
                // photo with theme_ui_color; parseColor throws if that string is not a valid
                // color.
                new com.valreren.app.utils.ImageDownloader().download(
                        null,
                        photo, valrerenContext.getCurrentAppEvent(),
                        valrerenContext.getPhotoManager().getAgendaQuestionListConfig(null),
                        new Runnable() {
                            @Override
                            public void run() {
                                Tools.applyColor(photo, Color.parseColor(valrerenContext.getAppPref().config.theme_ui_color));
                            }
                        });
            }
        }

        messageTextView.setText(agendaQuestion.body);
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }
}
