/*
 * Speaker list narrowed to speakers of agenda items that pass QuestionsToSpeakerFilter for the
 * current event. onActivityCreated collects their unique speaker ids into totalIds. updateList
 * then adds a filter limiting the speaker query to those ids and swaps the adapter's cursor, or
 * shows an empty cursor when there are none. updateList reads totalIds, so it must run after
 * onActivityCreated.
 */
package com.valreren.app.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.CursorAdapter;
import android.widget.ListAdapter;

import com.valreren.app.adapter.SpeakerListAdapter;
import com.valreren.app.cursor.EmptyCursor;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.QuestionsToSpeakerFilter;
import com.valreren.app.model.AgendaItem;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class AecocSpeakerListFragment extends SpeakerListFragment {

    HashMap<String, Filter> agendafilters;

    ArrayList<String> totalIds;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        agendafilters = new HashMap<>();
        agendafilters.put("active_questions_to_speakers", new QuestionsToSpeakerFilter());
        // Loads the current event's agenda items that pass the question-to-speaker filter.
        ArrayList<AgendaItem> agendaItems = valrerenContext.getDatabaseManager().getAgendaRepository().getAllByFilter(valrerenContext.getCurrentAppEvent().id, agendafilters);
        totalIds = new ArrayList<>();
        for (AgendaItem agendaItem : agendaItems) {
            ArrayList<String> ids = agendaItem.getSpeakersIds();
            for (String id : ids) {
                // Deduplicates while keeping first-seen order: items with speakers [a, b] and [b,
                // c] give [a, b, c].
                if (!totalIds.contains(id))
                    totalIds.add(id);
            }
        }

    }

    @Override
    public void updateList() {


        // Putting under a fixed key replaces the previous entry, so repeated calls do not stack
        // duplicate filters.
        filters.put("AECOC_QUESTION_SPEAKER_FILTER", new Filter() {
            @Override
            public String getValue() {
                return null;
            }

            @Override
            public void applyFilter(QueryBuilder queryBuilder, Where where) throws SQLException {

            }

            @Override
            public void applyFilter(Where where) throws SQLException {
                // An empty IN list is not added to the query.
                if (totalIds.size() > 0) {
                    where.and().in("_id", totalIds);
                }

            }
        });
        // With no ids, an EmptyCursor is shown instead of querying, so the list is empty rather
        // than listing every speaker.
        if (totalIds.size() > 0) {

            ((CursorAdapter) getBaseListAdapter()).changeCursor(valrerenContext.getDatabaseManager().getSpeakerRepository().getAllByFilterCursor(valrerenContext.getCurrentAppEvent().id, filters));
        } else {
            ((CursorAdapter) getBaseListAdapter()).changeCursor(new EmptyCursor());
        }
    }

    @Override
    public void initTagFilter(String tagSelected) {
        super.initTagFilter(tagSelected);
    }

    @Override
    protected ListAdapter getAdapter() {

        String categoryId = getArguments().getString(ARG_CATEGORY_ID);
        // The category id comes from the fragment arguments; the adapter starts from the inherited
        // cursor field.
        return new SpeakerListAdapter(getActivity(), cursor, 0, true, categoryId);
    }
}
