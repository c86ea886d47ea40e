package com.valreren.app.cursor;

import android.database.MatrixCursor;

/**
 * A cursor with no rows; it has the "_id" column that CursorAdapter requires.
 */
public class EmptyCursor extends MatrixCursor {

    public EmptyCursor() {
        super(new String[]{"_id"});
    }
}
