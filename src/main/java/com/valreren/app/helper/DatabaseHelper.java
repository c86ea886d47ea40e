/*
 * Opens the SQLite file through ORMLite and builds its schema from a single list of 18 model
 * classes. The file name is taken from ValrerenContext when the helper is built. onCreate creates
 * each listed table, and onUpgrade drops each of them and then calls onCreate, so a version change
 * wipes every stored row.
 */
package com.valreren.app.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.App;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.AttendeeEvent;
import com.valreren.app.model.Document;
import com.valreren.app.model.Favourite;
import com.valreren.app.model.MatchItem;
import com.valreren.app.model.Message;
import com.valreren.app.model.MessageThread;
import com.valreren.app.model.Section;
import com.valreren.app.model.Speaker;
import com.valreren.app.model.Sponsor;
import com.valreren.app.model.Survey;
import com.valreren.app.model.Tag;
import com.valreren.app.model.Tag2;
import com.valreren.app.model.TagAttendee;
import com.valreren.app.model.Video;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The database of the current context: the global one (the container's apps) or the open app's
 * (ValrerenContext.databaseName()). Every database has every table; an upgrade starts afresh.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Raising this value makes the next open run onUpgrade, which empties every table.
     */
    public static final int DATABASE_VERSION = 37;

    /**
     * The one table list used for both create and drop; a model class left out of it gets no
     * table.
     */
    private static final Class<?>[] TABLES = {App.class, AppEvent.class, MatchItem.class, Section.class,
            Attendee.class, AttendeeEvent.class, Tag.class, TagAttendee.class, Speaker.class, AgendaItem.class,
            Survey.class, Document.class, Sponsor.class, Tag2.class, Video.class, MessageThread.class,
            Message.class, Favourite.class};

    public DatabaseHelper(Context context) {
        // The name is read only once, so the helper stays bound to the file chosen when it was
        // built.
        super(context, ValrerenContext.getInstance(context).databaseName(), null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                // IfNotExists lets this run over tables that already exist without failing.
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            // Wrapped because the override cannot throw the checked SQLException.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                // The true flag ignores errors, so a table missing from the old file does not stop
                // the drop.
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        onCreate(database, connectionSource);
    }
}
