/*
 * Builds the app lists for a container screen from App rows through ORMLite, mostly as raw Android
 * Cursors. The current, coming and finished lists share the same base filter: not downloaded, not
 * missing and shown in the container. They differ only in how event_date_from and event_date_to
 * compare with the time of the call. Downloaded apps form their own list, ordered by last use.
 * Each cursor is taken from an iterator's raw results and stays open for the caller to read and
 * close. A cursor method returns null when the query throws.
 */
package com.valreren.app.repository;

import android.database.Cursor;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.App;
import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppRepository extends BaseRepository {

    public AppRepository(DatabaseHelper databaseHelper) {
        super(databaseHelper, App.class);
    }

    public Cursor findCurrentApps() {
        Cursor cursor = null;

        try {
            QueryBuilder<App, Long> queryBuilder = dao.queryBuilder();
            Where<App, Long> where = queryBuilder.where();
            where.eq("downloaded", false).and().eq("missing", false).and().eq("show_in_container", true).and().le("event_date_from", new Date()).and().ge("event_date_to", new Date());
            queryBuilder.setWhere(where);
            // Sorts by earliest start first, then by title ascending when two apps start together.
            queryBuilder.orderBy("event_date_from", true);
            queryBuilder.orderBy("title", true);

            CloseableIterator<App> iterator = dao.iterator(queryBuilder.prepare());
            // The cast assumes the Android ORMLite backend; the cursor comes straight from the
            // iterator's underlying results rather than from mapped App objects.
            AndroidDatabaseResults results = (AndroidDatabaseResults) iterator.getRawResults();
            cursor = results.getRawCursor();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return cursor;
    }

    public Cursor findCommingApps() {
        Cursor cursor = null;

        try {
            QueryBuilder<App, Long> queryBuilder = dao.queryBuilder();
            Where<App, Long> where = queryBuilder.where();
            where.eq("downloaded", false).and().eq("missing", false).and().eq("show_in_container", true).and().ge("event_date_from", new Date());
            queryBuilder.setWhere(where);
            queryBuilder.orderBy("event_date_from", true);
            queryBuilder.orderBy("title", true);

            CloseableIterator<App> iterator = dao.iterator(queryBuilder.prepare());

            AndroidDatabaseResults results = (AndroidDatabaseResults) iterator.getRawResults();
            cursor = results.getRawCursor();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return cursor;
    }

    public Cursor findFinishedApps() {
        Cursor cursor = null;

        try {
            QueryBuilder<App, Long> queryBuilder = dao.queryBuilder();
            Where<App, Long> where = queryBuilder.where();
            where.eq("downloaded", false).and().eq("missing", false).and().eq("show_in_container", true).and().lt("event_date_to", new Date());
            queryBuilder.setWhere(where);
            // Sorts finished apps by newest start first, the reverse of the other date lists, with
            // ties broken by title.
            queryBuilder.orderBy("event_date_from", false);
            queryBuilder.orderBy("title", true);

            CloseableIterator<App> iterator = dao.iterator(queryBuilder.prepare());

            AndroidDatabaseResults results = (AndroidDatabaseResults) iterator.getRawResults();
            cursor = results.getRawCursor();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return cursor;
    }

    public Cursor findMyApps() {
        Cursor cursor = null;
        QueryBuilder<App, Long> queryBuilder = dao.queryBuilder();

        try {
            Where<App, Long> where = queryBuilder.where();
            where.eq("downloaded", true).and().eq("missing", false);
            queryBuilder.setWhere(where);
            // Puts the most recently opened apps first, then orders by start date and title.
            queryBuilder.orderBy("last_opened", false);
            queryBuilder.orderBy("event_date_from", true);
            queryBuilder.orderBy("title", true);

            CloseableIterator<App> iterator = dao.iterator(queryBuilder.prepare());
            AndroidDatabaseResults results = (AndroidDatabaseResults) iterator.getRawResults();
            cursor = results.getRawCursor();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return cursor;
    }

    /**
     * Returns the first app with this exact name, or null both when none exists and when the query
     * fails.
     */
    public App findOneByName(String name) {
        App app;
        QueryBuilder<App, Long> queryBuilder = dao.queryBuilder();

        try {
            Where<App, Long> where = queryBuilder.where();
            where.eq("name", name);
            queryBuilder.setWhere(where);
            queryBuilder.limit(1l);

            List<App> apps;
            apps = dao.query(queryBuilder.prepare());

            if (apps.size() > 0) {
                app = apps.get(0);
            } else {
                app = null;
            }

        } catch (SQLException e) {
            e.printStackTrace();
            app = null;
        }

        return app;
    }

    /**
     * Removes every row with downloaded = false, so only downloaded apps remain afterwards; errors
     * are printed and otherwise ignored.
     */
    public void deleteNotDownloaded() {
        DeleteBuilder<App, Long> deleteBuilder = dao.deleteBuilder();
        try {
            Where<App, Long> where = deleteBuilder.where();
            where.eq("downloaded", false);
            deleteBuilder.setWhere(where);
            dao.delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public Cursor searchApps(String query) {
        Cursor cursor = null;
        // A null, empty or whitespace-only query returns a null cursor without touching the
        // database. For example, "  " gives null.
        if (query != null && !query.trim().equals("")) {
            QueryBuilder<App, Long> queryBuilder = dao.queryBuilder();

            try {
                Where<App, Long> where = queryBuilder.where();
                where.like("_search", "%" + query + "%").and().eq("show_in_container", true).and().eq("missing", false);
                queryBuilder.setWhere(where);

                CloseableIterator<App> iterator = dao.iterator(queryBuilder.prepare());
                AndroidDatabaseResults results = (AndroidDatabaseResults) iterator.getRawResults();
                cursor = results.getRawCursor();

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return cursor;
    }

    public void markAsMissingAll() {
        UpdateBuilder<App, Long> builder = dao.updateBuilder();
        try {
            // With no where clause this sets missing = true on every row, which removes them all
            // from each list and search query here.
            builder.updateColumnValue("missing", true);
            builder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<App> findDownloadedByCode() {
        ArrayList<App> apps = null;
        QueryBuilder<App, Long> queryBuilder = dao.queryBuilder();

        try {
            Where<App, Long> where = queryBuilder.where();
            where.eq("downloaded_by_code", true);
            queryBuilder.setWhere(where);
            // Returns null if the query throws, rather than an empty list.
            apps = (ArrayList<App>) dao.query(queryBuilder.prepare());

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return apps;
    }

    /**
     * Narrows BaseRepository's lookup to App by casting its result.
     */
    @Override
    public App findOneById(String id) {
        return (App) super.findOneById(id);
    }
	
}
