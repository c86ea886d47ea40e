/*
 * Each resume recomputes the matching attendee ids in memory from the match-item lists. It then
 * queries the event's attendees restricted to those ids through a filter, and swaps the result
 * cursor into the adapter. The title and the direction of matching both come from the I_OFFER
 * extra, read with false as the default.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.adapter.AttendeeListAdapter;
import com.valreren.app.cursor.EmptyCursor;
import com.valreren.app.filter.Filter;
import com.valreren.app.model.Attendee;
import com.valreren.app.parser.BaseParser;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Attendees of the current event who match the logged user: with I_OFFER true those who need
 * something the user offers, with I_OFFER false those who offer something the user needs.
 * A tap opens the attendee.
 */
public class MatchListActivity extends ValrerenActionBarActivity {

    public static final String I_OFFER = "com.valreren.app.activity.MatchListActivity.I_OFFER";

    private AttendeeListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!grantedAccess) {
            return;
        }
        setContentView(R.layout.activity_match_list);
        setTitle(getIntent().getBooleanExtra(I_OFFER, false) ? R.string.i_offer : R.string.i_need);
        // Starts with no cursor, and the first onResume fills it.
        adapter = new AttendeeListAdapter(this, null, 0);
        ListView list = (ListView) findViewById(R.id.list);
        list.setEmptyView(findViewById(R.id.empty));
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MatchListActivity.this, AttendeeDetailActivity.class);
                // Id of the tapped row's attendee. The section id is forwarded as received.
                intent.putExtra("id", adapter.getItem(position).id);
                intent.putExtra("section_id", getIntent().getStringExtra("section_id"));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rerun on every resume so that changes to the user's items made elsewhere show when
        // returning.
        if (grantedAccess) {
            updateList();
        }
    }

    /** Reloads the matching attendees (the user's items may have changed meanwhile). */
    private void updateList() {
        // Final so the anonymous filter can read it.
        final List<String> ids = matchingAttendeeIds(getIntent().getBooleanExtra(I_OFFER, false));
        HashMap<String, Filter> filters = new HashMap<>();
        // Both applyFilter overloads AND an attendeeId IN (ids) condition onto the event query.
        // getValue returns null.
        filters.put("match", new Filter() {
            @Override
            public String getValue() {
                return null;
            }

            @Override
            public void applyFilter(QueryBuilder queryBuilder, Where where) throws SQLException {
                applyFilter(where);
            }

            @Override
            public void applyFilter(Where where) throws SQLException {
                where.and().in("attendeeId", ids);
            }
        });
        // An empty IN () is avoided: no match, no query.
        Cursor cursor = ids.isEmpty() ? null : valrerenContext.getDatabaseManager()
                .getAttendeeEventRepository().getAllByFilterCursor(valrerenContext.getCurrentAppEvent().id, filters, 0);
        // An empty cursor instead of null, so the empty view shows rather than stale rows.
        adapter.changeCursor(cursor != null ? cursor : new EmptyCursor(), 0);
    }

    /**
     * Ids of the attendees (other than the user) whose searched items (iOffer) or offered items
     * (!iOffer) share an item with the user's offered (iOffer) or searched (!iOffer) items.
     */
    private List<String> matchingAttendeeIds(boolean iOffer) {
        List<String> ids = new ArrayList<>();
        Attendee me = valrerenContext.getUserManager().getUser().getAttendee();
        // With no attendee, nothing matches and the empty view shows.
        if (me == null) {
            return ids;
        }
        // For example, with iOffer, my offers [a,b] against another attendee's searches [b,c]
        // share b, so that attendee matches.
        List<String> mine = BaseParser.toList(iOffer ? me.matchItemsOffer : me.matchItemsSearch);
        List<?> attendees = valrerenContext.getDatabaseManager().getAttendeeRepository().getAll();
        // A null repository result counts as no attendees.
        for (Object item : attendees != null ? attendees : Collections.emptyList()) {
            Attendee other = (Attendee) item;
            List<String> theirs = BaseParser.toList(iOffer ? other.matchItemsSearch : other.matchItemsOffer);
            // The user never matches themself, even with overlapping lists.
            if (!other.id.equals(me.id) && !Collections.disjoint(mine, theirs)) {
                ids.add(other.id);
            }
        }
        return ids;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }
}
