/*
 * Keeps only rows whose hasQuestions column is true. getValue returns that constant column name,
 * and the builder overload ignores the builder and adds the same where clause.
 */
package com.valreren.app.filter;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

/**
 * Keeps the agenda items whose questions to speakers are open (AgendaItem.hasQuestions).
 */
public class QuestionsToSpeakerFilter implements Filter {

    @Override
    public String getValue() {
        return "hasQuestions";
    }

    @Override
    public void applyFilter(QueryBuilder queryBuilder, Where where) throws SQLException {
        // Adds no joins or ordering, so both entry points give the same condition.
        applyFilter(where);
    }

    @Override
    public void applyFilter(Where where) throws SQLException {
        where.and().eq("hasQuestions", true);
    }
}
