/*
 * Gives access to one database. The constructor gets a DatabaseHelper from ORMLite's
 * OpenHelperManager, and each getter wraps that helper in a new repository object. Every
 * repository made by one manager shares the same helper, so all of them read and write the same
 * database. OpenHelperManager counts its users, so each getHelper call is balanced by one
 * releaseHelper call.
 */
package com.valreren.app.manager;

import android.content.Context;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.repository.AgendaRepository;
import com.valreren.app.repository.AppEventRepository;
import com.valreren.app.repository.AppRepository;
import com.valreren.app.repository.AttendeeEventRepository;
import com.valreren.app.repository.AttendeeRepository;
import com.valreren.app.repository.DocumentRepository;
import com.valreren.app.repository.FavouriteRepository;
import com.valreren.app.repository.MatchItemRepository;
import com.valreren.app.repository.MessageRepository;
import com.valreren.app.repository.MessageThreadRepository;
import com.valreren.app.repository.SectionRepository;
import com.valreren.app.repository.SpeakerRepository;
import com.valreren.app.repository.SponsorRepository;
import com.valreren.app.repository.SurveyRepository;
import com.valreren.app.repository.Tag2Repository;
import com.valreren.app.repository.TagAttendeeRepository;
import com.valreren.app.repository.TagRepository;
import com.valreren.app.repository.VideoRepository;
import com.j256.ormlite.android.apptools.OpenHelperManager;

/**
 * Opens the database of the current context (one helper until releaseHelper) and hands out its
 * repositories. Repositories are light: a new one is made on each call.
 */
public class DatabaseManager {

    /**
     * Held for the manager's whole life and passed to every repository; because it is final,
     * getters never see a different helper.
     */
    private final DatabaseHelper helper;

    /**
     * Each construction takes one use count on OpenHelperManager's shared helper, and one
     * releaseHelper call gives it back.
     */
    public DatabaseManager(Context context) {
        helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
    }

    /** Closes the database; this manager must not be used afterwards. */
    public void releaseHelper() {
        // Takes no argument: it lowers the count shared by every holder of the helper, not just
        // this instance's.
        OpenHelperManager.releaseHelper();
    }

    /**
     * Every getter builds a new repository on each call, so two calls return separate objects over
     * the same helper.
     */
    public AppRepository getAppRepository() {
        return new AppRepository(helper);
    }

    public AppEventRepository getAppEventRepository() {
        return new AppEventRepository(helper);
    }

    public AttendeeEventRepository getAttendeeEventRepository() {
        return new AttendeeEventRepository(helper);
    }

    public MatchItemRepository getMatchItemRepository() {
        return new MatchItemRepository(helper);
    }

    public AgendaRepository getAgendaRepository() {
        return new AgendaRepository(helper);
    }

    public AttendeeRepository getAttendeeRepository() {
        return new AttendeeRepository(helper);
    }

    public SectionRepository getSectionRepository() {
        return new SectionRepository(helper);
    }

    public SpeakerRepository getSpeakerRepository() {
        return new SpeakerRepository(helper);
    }

    /**
     * SurveyManager and SectionManager fetch this anew each time they use it.
     */
    public SurveyRepository getSurveyRepository() {
        return new SurveyRepository(helper);
    }

    public Tag2Repository getTag2Repository() {
        return new Tag2Repository(helper);
    }

    /**
     * AttendeeManager.saveTags fetches this, and the TagAttendee repository, on every call.
     */
    public TagRepository getTagRepository() {
        return new TagRepository(helper);
    }

    public TagAttendeeRepository getTagAttendeeRepository() {
        return new TagAttendeeRepository(helper);
    }

    public MessageThreadRepository getMessageThreadRepository() {
        return new MessageThreadRepository(helper);
    }

    public MessageRepository getMessageRepository() {
        return new MessageRepository(helper);
    }

    public DocumentRepository getDocumentRepository() {
        return new DocumentRepository(helper);
    }

    public SponsorRepository getSponsorRepository() {
        return new SponsorRepository(helper);
    }

    public VideoRepository getVideoRepository() {
        return new VideoRepository(helper);
    }

    /**
     * FavouriteManager fetches this through repository() on every call instead of keeping one.
     */
    public FavouriteRepository getFavouriteRepository() {
        return new FavouriteRepository(helper);
    }
}
