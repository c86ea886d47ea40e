/*
 * Reads and deletes AppEvent rows through the ORMLite dao inherited from BaseRepository. No method
 * throws on an SQLException: lookups return null and the download check returns false. Because of
 * this, a null result can mean either "not found" or "query failed". The delete logs the message
 * through Tools and returns null instead of a count.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.AppEvent;
import com.valreren.app.utils.Tools;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class AppEventRepository extends BaseRepository {

    public AppEventRepository(DatabaseHelper databaseHelper) {
        super(databaseHelper, AppEvent.class);
    }

    @Override
    public List<?> getAll() {
        try {
            return dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Only reached after an SQLException, so callers can tell a failure (null) from an empty
        // table (empty list).
        return null;
    }

    @Override
    public Object findOne() {
        try {
            QueryBuilder queryBuilder = dao.queryBuilder();
            // A limit of 1 fetches at most one row, with no ordering, so which row comes back is
            // up to the database.
            queryBuilder.limit(1l);
            List<AppEvent> appEvents = dao.query(queryBuilder.prepare());

            if (appEvents.size() == 0) {
                return null;
            } else {
                return appEvents.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean hasEventsDownloaded() {
        try {
            QueryBuilder<AppEvent, Long> qb = dao.queryBuilder();
            Where where = qb.where();
            where.eq("downloaded", true);
            // countOf counts only rows with downloaded = true. For example, 2 such rows give 2 and
            // the method returns true, while 0 rows return false.
            long count = qb.countOf();
            return count > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    public AppEvent findOneByAppId(String app_id) {
        try {
            QueryBuilder queryBuilder = dao.queryBuilder();
            // The limit of 1 returns only the first matching row if several rows share this
            // app_id.
            queryBuilder.limit(1l);
            Where where = queryBuilder.where();
            where.eq("app_id", app_id);

            List<AppEvent> appEvents = dao.query(queryBuilder.prepare());

            if (appEvents.size() == 0) {
                return null;
            } else {
                return appEvents.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the number of rows removed for this app_id, 0 when none match, or null when the
     * delete throws.
     */
    public Integer deleteAllForAppId(String app_id) {
        Integer deleted = null;
        try {
            DeleteBuilder deleteBuilder = dao.deleteBuilder();
            Where where = deleteBuilder.where();
            where.eq("app_id", app_id);
            deleted = dao.delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }
        return deleted;
    }


}
