/*
 * Generic ORMLite data access for one entity class: the constructor fetches a Dao for that class
 * from the DatabaseHelper, and each query, count, insert, update and delete then goes through that
 * Dao, logging any SQLException and returning null, 0 or nothing instead of throwing. Most reads
 * narrow rows by the appEventId column, and some add categoryId, an id list or caller-supplied
 * Filter objects that extend the same Where. Inserts and updates first call setSearchField on
 * SearchableInterface entities. The tag helpers need entities that implement TagInterface and
 * merge their tags without duplicates, and the transaction methods expose the helper's writable
 * SQLiteDatabase.
 */
package com.valreren.app.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valreren.app.filter.Filter;
import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.SearchableInterface;
import com.valreren.app.utils.Tools;
import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BaseRepository {
    /**
     * Primary key column name, used by findOneById, findByIds, deleteNotInIds and the all-events
     * getAllByFilter.
     */
    public static final String  KEY_ID = "_id";
    public static final String  KEY_TAGS = "tags";
    protected DatabaseHelper db;
    Class clazz;
    /**
     * Dao for clazz; it stays null if the constructor's getDao call threw, since that error is
     * only logged.
     */
    Dao dao;

    /**
     * Column linking a row to its event; rows where it is null are what getAllWithOutEvent
     * returns.
     */
    public static final String APP_EVENT_ID_FIELD = "appEventId";
    public static final String CATEGORY_ID_FIELD = "categoryId";

    public BaseRepository(DatabaseHelper db, Class clazz) {
        try {
            this.db = db;
            this.clazz = clazz;
            dao = db.getDao(clazz);
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }
    }

    /**
     * Returns the row count ORMLite's create reports, 1 for one inserted object, or 0 if the
     * insert threw.
     */
    public int create(final Object object) {
        int created = 0;
        try {
            // Runs before the insert so setSearchField has already been called on the object when
            // it is written.
            hookSearch(object);
            created = dao.create(object);
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }

        return created;
    }

    private void hookSearch(final Object object) {
        if (object instanceof SearchableInterface) {
            ((SearchableInterface)object).setSearchField();
        }
    }

    public Object findOneById(final String id) {
        Object found = null;
        try {
            final QueryBuilder builder = dao.queryBuilder();
            // Matches the _id column exactly, and limit 1 stops after the first hit; found stays
            // null when nothing matches or the query throws.
            builder.setWhere(builder.where().eq(KEY_ID, id));
            builder.limit(Long.valueOf(1));

            final List<Object> rows = dao.query(builder.prepare());
            if (rows.size() > 0) found = rows.get(0);

        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }
        return found;

    }

    /**
     * Returns this event's rows only: an empty list when none match, null when the query throws.
     */
    public List<?> getAll(final String appEventId) {

        List<?> list = null;
        try {
            final QueryBuilder builder = dao.queryBuilder();
            builder.setWhere(builder.where().eq(APP_EVENT_ID_FIELD, appEventId));

            list = dao.query(builder.prepare());
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }

        return list;
    }

    public List<?> getAllByCategory(final String appEventId, final String categoryId) {

        List<?> list = null;
        try {
            final QueryBuilder builder = dao.queryBuilder();
            final Where where =  builder.where().eq(APP_EVENT_ID_FIELD, appEventId)
                    .and().eq(CATEGORY_ID_FIELD, categoryId);

            builder.setWhere(where);

            list = dao.query(builder.prepare());
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }

        return list;
    }

    /**
     * Selects rows whose appEventId is null, that is, rows tied to no event.
     */
    public List<?> getAllWithOutEvent() {

        List<?> list = null;
        try {
            final QueryBuilder builder = dao.queryBuilder();
            Where where =  builder.where().isNull(APP_EVENT_ID_FIELD);

            builder.setWhere(where);

            list = dao.query(builder.prepare());
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }

        return list;
    }

    /**
     * A builder with no Where returns every row in the table, whatever its event.
     */
    public List<?> getAll() {

        List<?> list = null;
        try {
            final QueryBuilder builder = dao.queryBuilder();


            list = dao.query(builder.prepare());
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }

        return list;
    }

    public long count() {
        long count = 0;

        try {
            QueryBuilder stmt = dao.queryBuilder();
            // countOf on a builder with no Where counts every row in the table, not just one
            // event's.
            count = stmt.countOf();
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }

        return count;
    }

    public List<?> getAllTagsByCategory(final String appEventId, final String categoryId) {

        // Rows are cast to TagInterface, so the entity class must implement it. The HashSet merges
        // duplicates across rows: rows with tags [a, b] and [b, c] give a list holding a, b and c,
        // in no fixed order.
        final List<TagInterface> objects = (List<TagInterface>) getAllByCategory(appEventId, categoryId);
        final Set<String> tags = new HashSet<>();

        //obtengo solo las tags.
        for (TagInterface item : objects) {
            for (String tag : item.getTagsObject()) {
                tags.add(tag);
            }
        }

        return new ArrayList<>(tags);
    }

    public List<?> getAllTags(final String appEventId) {

        // Same merge as getAllTagsByCategory, over every row of one event.
        final List<TagInterface> objects = (List<TagInterface>) getAll(appEventId);
        final Set<String> tags = new HashSet<>();

        //obtengo solo las tags.
        for (TagInterface item : objects) {
            for (String tag : item.getTagsObject()) {
                tags.add(tag);
            }
        }

        return new ArrayList<>(tags);
    }

    public List<?> getAllTags() {

        // Same merge over every row in the table, whatever its event.
        final List<TagInterface> objects = (List<TagInterface>) getAll();
        final Set<String> tags = new HashSet<>();

        //obtengo solo las tags.
        for (TagInterface item : objects) {
            for (String tag : item.getTagsObject()) {
                tags.add(tag);
            }
        }

        return new ArrayList<>(tags);
    }

    public List<?> getAllTagsForFilter(final String appEventId, final String defMessage) {
        return getAllTags(appEventId);
    }

    public List<?> getAllTagsForFilter(final String defMessage) {
        return getAllTags();
    }

    /**
     * Returns whichever row the unordered query yields first, or null for an empty table or a
     * failed query.
     */
    public Object findOne() {

        Object found = null;
        try {
            final QueryBuilder builder = dao.queryBuilder();
            builder.limit(Long.valueOf(1));

            final List<Object> rows = dao.query(builder.prepare());
            if (rows.size() !=  0)
                found = dao.query(builder.prepare()).get(0);

        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }
        return found;
    }

    /**
     * Deletes every row whose appEventId equals appEvent.id and returns how many were removed, or
     * null if the delete threw.
     */
    public Integer deleteByAppEvent(final AppEvent appEvent) {
        Integer deleted = null;

        try {
            final DeleteBuilder builder = dao.deleteBuilder();
            builder.setWhere(builder.where().eq(APP_EVENT_ID_FIELD, appEvent.id));
            deleted = dao.delete(builder.prepare());
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }

        return deleted;
    }

    /**
     * Deletes by the object's id; a failure is only logged, so the caller gets no result to check.
     */
    public void delete(Object item) {
        try {
            dao.delete(item);
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }
    }

    public void update(Object item) {
        try {
            // Same setSearchField call as in create, so an edited entity is prepared the same way
            // as a new one.
            hookSearch(item);
            dao.update(item);
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }
    }

    public Integer deleteAll() {
        Integer deleted = null;

        try {
            // A DeleteBuilder with no Where removes every row of the table; the count is returned,
            // or null on failure.
            final DeleteBuilder builder = dao.deleteBuilder();
            deleted = dao.delete(builder.prepare());
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }

        return deleted;
    }

    /**
     * Synchronized on this repository; each transaction method below gets the helper's writable
     * database through it.
     */
    public synchronized SQLiteDatabase getDB() {
        return db.getWritableDatabase();
    }

    /**
     * Lets other threads waiting for the database run during a long transaction; call it only
     * inside one started with beginTransaction.
     */
    public void yieldIfContendedSafely() {
        getDB().yieldIfContendedSafely();
    }

    /**
     * Use the usual SQLiteDatabase pattern: beginTransaction, then setTransactionSuccessful once
     * the work succeeds, then endTransaction in every case; endTransaction commits only if
     * setTransactionSuccessful was called and otherwise rolls back.
     */
    public void beginTransaction() {
        getDB().beginTransaction();
    }

    public void setTransactionSuccessful() {
        getDB().setTransactionSuccessful();
    }

    public void endTransaction() {
        getDB().endTransaction();
    }

    public Dao getDao() {
        return dao;
    }

    public List findByIds(final String appEventId, final ArrayList<String> ids, final HashMap<String, Filter> filters) {

        List<?> list = null;
        try {
            final QueryBuilder builder = dao.queryBuilder();
            // Conditions are appEventId equal AND _id in ids. Each Filter then gets the same Where
            // to extend, visited in HashMap order, which is unspecified, and a null map leaves
            // only these two conditions.
            final Where where =  builder.where().eq(APP_EVENT_ID_FIELD, appEventId).and()
                      .in(KEY_ID, ids);

            //add filters.
            if (filters != null) {
                for (Map.Entry<String, Filter> entry : filters.entrySet()) {
                    final Filter filter = entry.getValue();
                    filter.applyFilter(where);
                }
            }

            builder.setWhere(where);

            list = dao.query(builder.prepare());
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }

        return list;
    }

    /**
     * Deletes every row whose id is not in ids, across all events, not just one.
     */
    public Integer deleteNotInIds(final ArrayList<String> ids) {
        Integer deleted = null;

        try {
            final DeleteBuilder builder = dao.deleteBuilder();
            builder.setWhere(builder.where().notIn(KEY_ID, ids));
            deleted = dao.delete(builder.prepare());
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }

        return deleted;
    }

    public void dropTable() {

        try {
            // ignoreErrors is true, so errors during the drop, such as a missing table, are not
            // reported.
            TableUtils.dropTable(db.getConnectionSource(), clazz, true);
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }
    }

    public List<?> getAllByFilter(final String appEventId, final HashMap<String, Filter> filters) {

        List<?> list = null;
        try {
            final QueryBuilder builder = dao.queryBuilder();
            final Where where =  builder.where().eq(APP_EVENT_ID_FIELD, appEventId);

            //add filters.
            if (filters != null) {
                for (Map.Entry<String, Filter> entry : filters.entrySet()) {
                    final Filter filter = entry.getValue();
                    filter.applyFilter(where);
                }
            }

            builder.setWhere(where);

            // Unlike the other filter queries, this overload runs getAllByFilterCustomPost after
            // the filters and before the query, so a subclass can still change the fully built
            // builder, for example its ordering.
            getAllByFilterCustomPost(builder);

            list = dao.query(builder.prepare());
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }

        return list;
    }

    /**
     * Does nothing here; subclasses can override it to adjust the builder before
     * getAllByFilter(appEventId, filters) runs the query.
     */
    protected void getAllByFilterCustomPost(final QueryBuilder builder) {
        return;
    }

    public List<?> getAllByFilter(final HashMap<String, Filter> filters) {

        List<?> list = null;
        try {
            final QueryBuilder builder = dao.queryBuilder();
            // isNotNull on _id matches every row that has an id, which gives the filters a Where
            // to extend without limiting rows to one event; here filters get the two-argument
            // applyFilter that also receives the builder.
            final Where where =  builder.where().isNotNull(KEY_ID);

            //add filters.
            if (filters != null) {
                for (Map.Entry<String, Filter> entry : filters.entrySet()) {
                    final Filter filter = entry.getValue();
                    filter.applyFilter(builder, where);
                }
            }

            builder.setWhere(where);

            list = dao.query(builder.prepare());
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }

        return list;
    }

    /**
     * Devuelve el cursor crudo de la consulta, para evitar que se
     * instancie un objeto para cada fila de registro de la base de datos local.
     */
    public Cursor getAllByFilterCursor(final String appEventId, final HashMap<String, Filter> filters) {

        Cursor cursor = null;
        try {
            final QueryBuilder builder = dao.queryBuilder();
            final Where where =  builder.where().eq(APP_EVENT_ID_FIELD, appEventId);

            //add filters.
            if (filters != null) {
                for (Map.Entry<String, Filter> entry : filters.entrySet()) {
                    final Filter filter = entry.getValue();
                    filter.applyFilter(where);
                }
            }

            builder.setWhere(where);
            // The iterator is not closed here, so its cursor stays open for the caller, who owns
            // it and must close it; cursor is null if the query threw.
            CloseableIterator iterator = dao.iterator(builder.prepare());

            // get the raw android cursor out
            AndroidDatabaseResults results = (AndroidDatabaseResults) iterator.getRawResults();
            cursor = results.getRawCursor();
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }

        return cursor;
    }

    /**
     * Entities read by the getAllTags methods must implement this. getTagsObject must not return
     * null, because the loops iterate over its result directly.
     */
    public interface TagInterface {
        ArrayList<String> getTagsObject();
    }
}
