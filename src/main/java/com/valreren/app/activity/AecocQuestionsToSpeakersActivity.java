/*
 * Speaker list with tags turned off. A tap opens AgendaQuestionsActivity for the first agenda item
 * of that speaker, in the current event, that has questions. The intent carries that item, the
 * incoming section_id and the speaker id.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.valreren.app.adapter.SpeakerListAdapter;
import com.valreren.app.fragment.AecocSpeakerListFragment;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.Speaker;

import java.util.ArrayList;

public class AecocQuestionsToSpeakersActivity extends SpeakersListActivity {

    @Override
    protected Fragment getListFragment() {
        return new AecocSpeakerListFragment();
    }

    @Override
    public boolean isTagsEnabled() {
        return false;
    }

    @Override
    protected void initIntent(AdapterView<?> parent, View view, int position, long id) {

        Intent intent = new Intent(this, AgendaQuestionsActivity.class);

        Speaker item = ((SpeakerListAdapter) parent.getAdapter()).getItem(position);

        // The result of findBySpeaker is cast to ArrayList, so the repository must return that
        // type; the search is limited to the id of the current event, which must be set.
        ArrayList<AgendaItem> agendas = (ArrayList<AgendaItem>) valrerenContext.getDatabaseManager().getAgendaRepository().findBySpeaker(item, valrerenContext.getCurrentAppEvent().id);

        // Agenda items without questions are skipped, so a speaker whose items have none opens
        // nothing.
        if (agendas.size() > 0) {

            // The first agenda item by this speaker that has questions opens its questions. With
            // no such item, a tap does nothing.
            for (AgendaItem a : agendas){
                if(a.hasQuestions){
                    intent.putExtra("com.valreren.app.activity.AgendaQuestionsActivity.ARG_AGENDA_ITEM", a);
                    intent.putExtra("section_id", getIntent().getStringExtra("section_id"));
                    intent.putExtra("com.valreren.app.activity.AgendaQuestionsActivity.ARG_BLOCK_SPEAKER_ID", item.id);
                    startActivity(intent);
                    break;
                }
            }
        }
    }
}
