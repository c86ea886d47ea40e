/*
 * Queries and prunes AttendeeEvent rows, which link attendees to an app event, through ORMLite.
 * The filtered list starts from the event id and lets each Filter add its own conditions to the
 * same builder and Where before the ordering is set. That list is returned as a raw Android
 * Cursor. The tag lookup joins query builders from the tag, tag-attendee and attendee
 * repositories, obtained from the application's database manager, onto this repository's builder.
 * Most failures are logged through Tools and give a null result.
 */
package com.valreren.app.repository;

import android.database.Cursor;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.filter.Filter;
import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.AttendeeEvent;
import com.valreren.app.utils.Tools;
import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttendeeEventRepository extends BaseRepository {
    public AttendeeEventRepository(DatabaseHelper databaseHelper) {
        super(databaseHelper, AttendeeEvent.class);
    }

    /**
     * appEvent must be non-null because its id is read to build the condition; the method returns
     * the first matching link or null.
     */
    public AttendeeEvent findByAttendeeAndAppEvent(AppEvent appEvent, String attendeeId) {
        AttendeeEvent event=null;
        try {
            QueryBuilder <AttendeeEvent, String> builder= dao.queryBuilder();
            Where where=builder.where();
            where.eq("appEventId", appEvent.id);
            where.and();
            where.eq("attendeeId", attendeeId);
            builder.setWhere(where);
            builder.limit(1l);
            List<AttendeeEvent> list = dao.query(builder.prepare());
            if (list.size()>0) {
                event=list.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            Tools.logErrorMessage(e.getMessage());
        }
        return event;
    }

    /**
     * Deletes the links for this event whose attendee is not in attendeeIds, keeping only the
     * listed ones. For example, stored a, b and c with the list [a, c] deletes b. Returns the
     * count, or null on error.
     */
    public Integer deleteByAppEventAndAttendee(AppEvent appEvent, ArrayList<String> attendeeIds) {
        Integer deleted=null;
        try {
            DeleteBuilder builder=dao.deleteBuilder();
            Where where=builder.where();
            where.eq("appEventId", appEvent.id);
            where.and();
            where.notIn("attendeeId", attendeeIds);
            builder.setWhere(where);
            deleted=dao.delete(builder.prepare());
            Tools.logMessage(String.format("borrados %s attendeeEvents", deleted));
        } catch (SQLException e) {
            e.printStackTrace();
            Tools.logErrorMessage(e.getMessage());
        }

        return deleted;
    }

    public Cursor getAllByFilterCursor(String appEventId, HashMap<String, Filter> filters, Integer position) {
        Cursor cursor=null;
        try {
            QueryBuilder builder = dao.queryBuilder();
            Where where=builder.where();
            where.eq("appEventId", appEventId);
            // With null filters only the event condition applies. HashMap iteration order is
            // unspecified, so each filter must work whatever order the filters are applied in.
            if (filters !=null) {
                for (Map.Entry entry : filters.entrySet()) {
                    Filter filter=(Filter) entry.getValue();
                    filter.applyFilter(builder, where);
                }
            }
            builder.setWhere(where);

            // Position 1 sorts by company and then by _search; any other position sorts by _search
            // alone. In both cases COLLATE NOCASE applies only to _search.
            if (position==1){
                builder.orderByRaw("company, _search COLLATE NOCASE");
            }else{
                builder.orderByRaw("_search COLLATE NOCASE");
            }
            // The generated SQL is written through the error logger on every call.
            Tools.logErrorMessage(builder.prepareStatementString());
            CloseableIterator<AttendeeEvent> iterator =dao.iterator(builder.prepare());
            AndroidDatabaseResults results = (AndroidDatabaseResults) iterator.getRawResults();
            cursor= results.getRawCursor();
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }
        return cursor;
    }

    public List<?> getAllTagsForFilter(AppEvent currentAppEvent) {
        List<?> list=null;
        try {
            QueryBuilder tagAttendeeQueryBuilder= ValrerenContext.getInstance().getDatabaseManager().getTagAttendeeRepository().getDao().queryBuilder();
            QueryBuilder tagQueryBuilder = ValrerenContext.getInstance().getDatabaseManager().getTagRepository().getDao().queryBuilder();
            QueryBuilder attendeeQueryBuilder = ValrerenContext.getInstance().getDatabaseManager().getAttendeeRepository().getDao().queryBuilder();
            // This builder is restricted to the current event. It is left-joined into attendees,
            // then into tag-attendee links, then into tags, so only tags reachable from this
            // event's attendees are linked.
            QueryBuilder attendeeEventQueryBuilder = dao.queryBuilder();
            Where where = attendeeEventQueryBuilder.where();
            where.eq("appEventId",currentAppEvent.id);
            attendeeQueryBuilder.leftJoin(attendeeEventQueryBuilder);
            tagAttendeeQueryBuilder.leftJoin(attendeeQueryBuilder);
            tagQueryBuilder.leftJoin(tagAttendeeQueryBuilder);

            // The distinct keyword on name, _id and appEventId collapses tags repeated by the join
            // to one row each.
            tagQueryBuilder.distinct().selectColumns("name", "_id", "appEventId");

            Where tagWhere=tagQueryBuilder.where();
            tagWhere.eq("appEventId", currentAppEvent.id);
            // Returns null if any step throws, since the list is assigned only after the query
            // succeeds.
            list=dao.query(tagQueryBuilder.prepare());

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }
}
