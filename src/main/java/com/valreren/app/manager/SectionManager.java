package com.valreren.app.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valreren.app.fragment.AttendeeListFragment;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.App;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Section;
import com.valreren.app.model.Survey;
import com.valreren.app.repository.SectionRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Sections of the drawer and home screen: the stored ones of the event plus the made-up sections
 * of multi-event apps and debug builds.
 */
public class SectionManager {

    protected Context context;
    protected SectionRepository sectionRepository;

    public SectionManager(Context context, SectionRepository sectionRepository) {
        this.context = context;
        this.sectionRepository = sectionRepository;
    }

    private Section section(String type, int name, int position, String group) {
        Section section = new Section();
        section.id = type;
        section.type = type;
        section.name = context.getString(name);
        section.icon = "icon_" + type;
        section.position = position;
        section.colored = true;
        section.group = group;
        return section;
    }

    /** My events and All events, in the "global" group. */
    public Collection<? extends Section> getMultieventFakeSections() {
        List<Section> sections = new ArrayList<>();
        sections.add(section("my_events", R.string.section_my_events, 1000, Section.GROUP_GLOBAL));
        sections.add(section("all_events", R.string.section_all_events, 1001, Section.GROUP_GLOBAL));
        return sections;
    }

    /** The debug section: syncs the current event again. */
    public Section getDevSection() {
        return section("dev", R.string.section_dev, 2000, Section.GROUP_DEFAULT);
    }

    /** "default": the current event's name; "global": the app's title. */
    public String getSectionHeaderTitle(String group) {
        ValrerenContext valrerenContext = ValrerenContext.getInstance();
        AppEvent appEvent = valrerenContext.getCurrentAppEvent();
        if (Section.GROUP_DEFAULT.equals(group) && appEvent != null) {
            return appEvent.name;
        }
        App app = valrerenContext.getApp();
        return app != null && app.title != null ? app.title : context.getString(R.string.section_group_global);
    }

    /** The badge of a section: unread comments, or surveys not sent yet. */
    public int getNbItemsPending(Section section, AppEvent appEvent) {
        ValrerenContext valrerenContext = ValrerenContext.getInstance();
        if (appEvent == null) {
            return 0;
        }
        if ("comments".equals(section.type)) {
            return valrerenContext.getNbUnReadComments();
        }
        int pending = 0;
        if ("surveys".equals(section.type)) {
            List<?> surveys = valrerenContext.getDatabaseManager().getSurveyRepository().getAll(appEvent.id);
            for (Object survey : surveys == null ? new ArrayList<>() : surveys) {
                if (!((Survey) survey).sent) {
                    pending++;
                }
            }
        }
        return pending;
    }

    /** Opens the screen of the section, telling it the section id. */
    public void startActivitySection(Activity activity, Section section) {
        Class<?> screen = section.getActivityByType();
        if (screen != null) {
            Intent intent = new Intent(activity, screen);
            intent.putExtra("section_id", section.id);
            intent.putExtra(AttendeeListFragment.FILTER_TYPE, section.filterType);
            activity.startActivity(intent);
        }
    }
}
