package com.valreren.app.filter;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

/**
 * A condition that list queries add to their Where (starting with where.and()).
 */
public interface Filter {

    /** The value filtered on, if any. */
    String getValue();

    /** For queries that also let the filter change the builder (joins, ordering). */
    void applyFilter(QueryBuilder queryBuilder, Where where) throws SQLException;

    void applyFilter(Where where) throws SQLException;
}
