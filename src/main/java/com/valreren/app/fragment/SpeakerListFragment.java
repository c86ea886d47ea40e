package com.valreren.app.fragment;

import android.database.Cursor;
import android.widget.CursorAdapter;
import android.widget.ListAdapter;

import com.valreren.app.adapter.SpeakerListAdapter;
import com.valreren.app.cursor.EmptyCursor;
import com.valreren.app.filter.Filter;
import com.valreren.app.fragment.base.ValrerenBaseFragment;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

/**
 * Speakers of the current event, read as a cursor with the current filters; the tag chosen in the
 * host's tag menu (a tag name) keeps the speakers whose tags contain it.
 */
public class SpeakerListFragment extends ValrerenBaseFragment {

    private static final String TAG_FILTER = "tag";
    protected Cursor cursor;

    @Override
    protected ListAdapter getAdapter() {
        return new SpeakerListAdapter(getActivity(), cursor, 0);
    }

    @Override
    public void updateList() {
        if (tagSelected == null) {
            filters.remove(TAG_FILTER);
        } else {
            filters.put(TAG_FILTER, new TagFilter(tagSelected));
        }
        cursor = valrerenContext.getDatabaseManager().getSpeakerRepository().getAllByFilterCursor(valrerenContext.getCurrentAppEvent().id, filters);
        ((CursorAdapter) getBaseListAdapter()).changeCursor(cursor != null ? cursor : new EmptyCursor());
    }

    /** Speaker.tags is a JSON array of names: matches the quoted name inside it. */
    private static class TagFilter implements Filter {
        private final String tag;

        TagFilter(String tag) {
            this.tag = tag;
        }

        @Override
        public String getValue() {
            return tag;
        }

        @Override
        public void applyFilter(QueryBuilder queryBuilder, Where where) throws SQLException {
            applyFilter(where);
        }

        @Override
        public void applyFilter(Where where) throws SQLException {
            where.and().like("tags", new SelectArg("%\"" + tag + "\"%"));
        }
    }
}
