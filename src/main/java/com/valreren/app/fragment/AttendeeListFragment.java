package com.valreren.app.fragment;

import android.database.Cursor;
import android.widget.ListAdapter;

import com.valreren.app.adapter.AttendeeListAdapter;
import com.valreren.app.cursor.EmptyCursor;
import com.valreren.app.filter.Filter;
import com.valreren.app.fragment.base.ValrerenBaseFragment;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

/**
 * Attendees of the current event, by name or (FILTER_TYPE 1) by company with a header per company,
 * optionally limited to the attendees with the tag chosen in the host's tag menu.
 */
public class AttendeeListFragment extends ValrerenBaseFragment {

    public static final String FILTER_TYPE = "com.valreren.app.fragment.AttendeeListFragment.FILTER_TYPE";
    private static final String TAG_FILTER = "tag";
    protected Cursor cursor;

    /** 1 = grouped by company, anything else = by name. */
    public int getFilterType() {
        return getArguments() == null ? 0 : getArguments().getInt(FILTER_TYPE);
    }

    @Override
    protected ListAdapter getAdapter() {
        return new AttendeeListAdapter(getActivity(), cursor, 0);
    }

    @Override
    public void updateList() {
        String appEventId = valrerenContext.getCurrentAppEvent().id;
        if (tagSelected == null) {
            filters.remove(TAG_FILTER);
        } else {
            filters.put(TAG_FILTER, new TagFilter(tagSelected));
        }
        cursor = valrerenContext.getDatabaseManager().getAttendeeEventRepository().getAllByFilterCursor(appEventId, filters, getFilterType());
        ((AttendeeListAdapter) getBaseListAdapter()).changeCursor(cursor != null ? cursor : new EmptyCursor(), getFilterType());
    }

    /** Keeps the AttendeeEvent rows whose attendee has the tag (through TagAttendee). */
    private class TagFilter implements Filter {
        private final String tagId;

        TagFilter(String tagId) {
            this.tagId = tagId;
        }

        @Override
        public String getValue() {
            return tagId;
        }

        @Override
        public void applyFilter(QueryBuilder queryBuilder, Where where) throws SQLException {
            applyFilter(where);
        }

        @Override
        public void applyFilter(Where where) throws SQLException {
            QueryBuilder tagged = valrerenContext.getDatabaseManager().getTagAttendeeRepository().getDao().queryBuilder();
            tagged.selectColumns("attendeeId").where().eq("tagId", tagId);
            where.and().in("attendeeId", tagged);
        }
    }
}
