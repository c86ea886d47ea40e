package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Section;
import com.valreren.app.utils.Tools;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Repository of Section rows.
 */
public class SectionRepository extends BaseRepository {

    public SectionRepository(DatabaseHelper databaseHelper) {
        super(databaseHelper, Section.class);
    }

    /** The sections of the event; never null. */
    @Override
    public List<Section> getAll(String appEventId) {
        List<?> list = super.getAll(appEventId);
        return list == null ? new ArrayList<Section>() : (List<Section>) list;
    }

    /** The first section of this type in the event, or null. */
    public Section findOneByType(String type, String appEventId) {
        try {
            QueryBuilder builder = dao.queryBuilder();
            builder.where().eq(APP_EVENT_ID_FIELD, appEventId).and().eq("type", type);
            return (Section) builder.queryForFirst();
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
            return null;
        }
    }

    /** The number of sections of the event that need a logged user. */
    public long countPrivateSections(String appEventId) {
        try {
            QueryBuilder builder = dao.queryBuilder();
            builder.where().eq(APP_EVENT_ID_FIELD, appEventId).and().eq("isPublic", false);
            return builder.countOf();
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
            return 0;
        }
    }
}
