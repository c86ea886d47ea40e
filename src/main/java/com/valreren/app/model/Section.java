package com.valreren.app.model;

import com.valreren.app.R;
import com.valreren.app.activity.AecocQuestionsToSpeakersActivity;
import com.valreren.app.activity.AllEventsActivity;
import com.valreren.app.activity.AttendeeListActivity;
import com.valreren.app.activity.CommentsActivity;
import com.valreren.app.activity.DocumentListActivity;
import com.valreren.app.activity.HomeActivity;
import com.valreren.app.activity.MatchActivity;
import com.valreren.app.activity.MyEventsActivity;
import com.valreren.app.activity.SpeakersListActivity;
import com.valreren.app.activity.SponsorListActivity;
import com.valreren.app.activity.SurveyListActivity;
import com.valreren.app.activity.SyncAppActivity;
import com.valreren.app.activity.VideoListActivity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.HashMap;
import java.util.Map;

/**
 * A section (menu entry) of an event. type picks the screen; icon is one of the names of
 * iconResources, or "icon_type_custom" for an image at iconUrl.
 */
@DatabaseTable
public class Section {

    public static final String GROUP_DEFAULT = "default";
    public static final String GROUP_GLOBAL = "global";

    /** Icon name -> drawable, for the home screen and for the drawer. */
    public static final Map<String, Integer> iconResources = new HashMap<>();
    public static final Map<String, Integer> iconDrawerResources = iconResources;

    static {
        iconResources.put("icon_home", R.drawable.icon_home);
        iconResources.put("icon_attendees", R.drawable.icon_attendees);
        iconResources.put("icon_speakers", R.drawable.icon_speakers);
        iconResources.put("icon_questions", R.drawable.icon_questions);
        iconResources.put("icon_match", R.drawable.icon_match);
        iconResources.put("icon_surveys", R.drawable.icon_surveys);
        iconResources.put("icon_documents", R.drawable.icon_documents);
        iconResources.put("icon_sponsors", R.drawable.icon_sponsors);
        iconResources.put("icon_comments", R.drawable.icon_comments);
        iconResources.put("icon_videos", R.drawable.icon_videos);
        iconResources.put("icon_my_events", R.drawable.icon_my_events);
        iconResources.put("icon_all_events", R.drawable.icon_all_events);
        iconResources.put("icon_dev", R.drawable.icon_dev);
    }

    @DatabaseField(columnName = "_id", id = true)
    public String id;

    @DatabaseField(index = true)
    public String appEventId;

    @DatabaseField
    public String type;

    @DatabaseField
    public String name;

    @DatabaseField
    public String icon;

    @DatabaseField
    public String iconUrl;

    /** Whether the icon may be tinted with the menu colours. */
    @DatabaseField
    public boolean colored;

    @DatabaseField
    public int position;

    /** How an attendees section lists them: 1 = by company with a header per company, else by name. */
    @DatabaseField
    public int filterType;

    /** A private section needs a logged user. */
    @DatabaseField
    public boolean isPublic = true;

    /** Only set on the sections SectionManager makes up; stored sections are in "default". */
    public transient String group;

    public boolean hasIconUrl() {
        return iconUrl != null && iconUrl.length() > 0;
    }

    public boolean hasColored() {
        return colored;
    }

    public String getSectionGroup() {
        return group == null ? GROUP_DEFAULT : group;
    }

    /**
     * The screen of this section type, or null when the app has none for it.
     */
    public Class<?> getActivityByType() {
        switch (type == null ? "" : type) {
            case "home": return HomeActivity.class;
            case "attendees": return AttendeeListActivity.class;
            case "speakers": return SpeakersListActivity.class;
            case "questions_to_speakers": return AecocQuestionsToSpeakersActivity.class;
            case "match": return MatchActivity.class;
            case "surveys": return SurveyListActivity.class;
            case "documents": return DocumentListActivity.class;
            case "sponsors": return SponsorListActivity.class;
            case "comments": return CommentsActivity.class;
            case "videos": return VideoListActivity.class;
            case "my_events": return MyEventsActivity.class;
            case "all_events": return AllEventsActivity.class;
            case "dev": return SyncAppActivity.class;
            default: return null;
        }
    }
}
