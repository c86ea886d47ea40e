/*
 * Stores one app's configuration as an ORMLite table row and fills it from three sources: the
 * configuration parser through populateFromParser, the apps listing through hydrateFromApi, and a
 * database cursor through getAppFromCursor, which reads only six columns. List-valued settings
 * such as the attendee form fields and supported locales are stored as strings, and
 * getAttendeeFormFields decodes the form fields back with Gson. setSearchField builds the _search
 * column from title, description and organizer, so it has to run after those are set for searches
 * to see the current text. eventFromApiApp turns the listing's events into a single AppEvent.
 */
package com.valreren.app.model;

import android.database.Cursor;

import com.valreren.app.api.AppsTask;
import com.valreren.app.parser.gson.AppConfParser;
import com.valreren.app.utils.Tools;
import com.google.gson.Gson;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class App implements SearchableInterface {

    /**
     * Primary key, stored in the _id column; getAppFromCursor reads that same column name, so
     * renaming it breaks cursor reads.
     */
    @DatabaseField(columnName = "_id", id = true)
    public String id;

    @DatabaseField
    public String title;

    @DatabaseField
    public String description;

    @DatabaseField
    public String icon;

    @DatabaseField
    public String splash;

    @DatabaseField
    public Boolean allowUserRegistration;

    @DatabaseField
    public String organizer;


    @DatabaseField
    public String horizontal_photo_url;

    @DatabaseField
    public Boolean allowMessages;

    @DatabaseField
    public Boolean documentsDownloadable;

    @DatabaseField
    public Boolean privateApp;

    @DatabaseField
    public String name;

    /**
     * DATE_LONG makes ORMLite store this as a long of epoch milliseconds rather than as formatted
     * text.
     */
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date last_opened;

    @DatabaseField
    public Boolean multievent;

    @DatabaseField
    public String timezone;

    /**
     * The local flags downloaded, show_in_container and missing start at false, and neither
     * populateFromParser nor hydrateFromApi changes them.
     */
    @DatabaseField
    public Boolean downloaded = false;

    @DatabaseField
    public Boolean show_in_container = false;

    @DatabaseField
    public Boolean missing = false;

    @DatabaseField
    public Boolean hasLinkedinIntegration;

    @DatabaseField
    public Boolean hasTermOfUse;


    @DatabaseField
    public Boolean registrationNeedsEmailValidation;

    @DatabaseField
    public Boolean usersAttendToEventWhenRegistering;

    /**
     * Defaults to true, unlike the other flags, but populateFromParser overwrites it with whatever
     * the parser holds, including null.
     */
    @DatabaseField
    public Boolean showLabelsInCarousel = true;


    /**
     * Holds the toString text of the parser's form field list; getAttendeeFormFields decodes it as
     * a JSON array of AttendeeFormField, so the text must be valid JSON for that call to succeed.
     */
    @DatabaseField
    public String attendee_form_fields;

    @DatabaseField
    public String screen_shot_1;

    @DatabaseField
    public String screen_shot_2;

    @DatabaseField
    public Boolean hasAppPassword;

    @DatabaseField
    public Boolean matchesEnabled;

    /**
     * Filled from the toString of the parser's locale list, so it is one string rather than a
     * separate column per locale.
     */
    @DatabaseField
    public String supported_locales;

    @DatabaseField
    public String default_locale;

    @DatabaseField
    public Boolean my_agenda_enabled;

    @DatabaseField
    public Boolean downloaded_by_code = false;

    @DatabaseField
    public Boolean data_from_code = false;

    @DatabaseField
    public Boolean speaker_questions_by_speaker;

    @DatabaseField
    public Boolean ask_for_event_code_on_launch;

    @DatabaseField
    public Boolean add_favorite_in_listings;

    @DatabaseField
    public Integer rating_number_stars;

    @DatabaseField
    public String type_login;

    @DatabaseField
    public Boolean show_logged_filter_in_attendee;

    @DatabaseField
    public String termOfUse;

    /**
     * Set only by hydrateFromApi, from the event start in seconds converted to milliseconds;
     * event_date_to follows the same path.
     */
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date event_date_from;

    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date event_date_to;

    /**
     * Derived column written by setSearchField; populateFromParser and hydrateFromApi don't
     * refresh it.
     */
    @DatabaseField
    public String _search;


    /**
     * Compares the configuration fields with null-safe checks, where two nulls count as equal. id,
     * name, organizer, horizontal_photo_url, the screenshots, the event dates, last_opened,
     * _search and the local flags are not compared, so two rows with different ids but identical
     * settings are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means a subclass instance never equals an App, even when every
        // compared field matches.
        if (o == null || getClass() != o.getClass()) return false;

        App app = (App) o;

        if (allowMessages != null ? !allowMessages.equals(app.allowMessages) : app.allowMessages != null)
            return false;
        if (allowUserRegistration != null ? !allowUserRegistration.equals(app.allowUserRegistration) : app.allowUserRegistration != null)
            return false;
        if (description != null ? !description.equals(app.description) : app.description != null)
            return false;
        if (documentsDownloadable != null ? !documentsDownloadable.equals(app.documentsDownloadable) : app.documentsDownloadable != null)
            return false;
        if (icon != null ? !icon.equals(app.icon) : app.icon != null) return false;
        if (multievent != null ? !multievent.equals(app.multievent) : app.multievent != null)
            return false;
        if (privateApp != null ? !privateApp.equals(app.privateApp) : app.privateApp != null)
            return false;
        if (splash != null ? !splash.equals(app.splash) : app.splash != null) return false;
        if (timezone != null ? !timezone.equals(app.timezone) : app.timezone != null) return false;
        if (title != null ? !title.equals(app.title) : app.title != null) return false;
        if (hasLinkedinIntegration != null ? !hasLinkedinIntegration.equals(app.hasLinkedinIntegration) : app.hasLinkedinIntegration!= null)
            return false;
        if (hasTermOfUse != null ? !hasTermOfUse.equals(app.hasTermOfUse) : app.hasTermOfUse!= null)
            return false;
        if (termOfUse != null ? !termOfUse.equals(app.termOfUse) : app.termOfUse!= null)
            return false;


        if (registrationNeedsEmailValidation != null ? !registrationNeedsEmailValidation.equals(app.registrationNeedsEmailValidation) : app.registrationNeedsEmailValidation != null)
            return false;

        if (usersAttendToEventWhenRegistering != null ? !usersAttendToEventWhenRegistering.equals(app.usersAttendToEventWhenRegistering) : app.usersAttendToEventWhenRegistering != null)
            return false;

        if (showLabelsInCarousel != null ? !showLabelsInCarousel.equals(app.showLabelsInCarousel) : app.showLabelsInCarousel != null)
            return false;

        if (attendee_form_fields != null ? !attendee_form_fields.equals(app.attendee_form_fields) : app.attendee_form_fields != null)
            return false;

        if (hasAppPassword != null ? !hasAppPassword.equals(app.hasAppPassword) : app.hasAppPassword != null)
            return false;

        if (matchesEnabled != null ? !matchesEnabled.equals(app.matchesEnabled) : app.matchesEnabled != null)
            return false;

        if (supported_locales != null ? !supported_locales.equals(app.supported_locales) : app.supported_locales != null)
            return false;
        if (default_locale != null ? !default_locale.equals(app.default_locale) : app.default_locale != null)
            return false;

        if (my_agenda_enabled != null ? !my_agenda_enabled.equals(app.my_agenda_enabled) : app.my_agenda_enabled != null)
            return false;


        if (ask_for_event_code_on_launch != null ? !ask_for_event_code_on_launch.equals(app.ask_for_event_code_on_launch) : app.ask_for_event_code_on_launch != null)
            return false;

        if (rating_number_stars != null ? !rating_number_stars.equals(app.rating_number_stars) : app.rating_number_stars != null)
            return false;

        if (add_favorite_in_listings != null ? !add_favorite_in_listings.equals(app.add_favorite_in_listings) : app.add_favorite_in_listings != null)
            return false;


        if (speaker_questions_by_speaker != null ? !speaker_questions_by_speaker.equals(app.speaker_questions_by_speaker) : app.speaker_questions_by_speaker != null)
            return false;

        if (show_logged_filter_in_attendee != null ? !show_logged_filter_in_attendee.equals(app.show_logged_filter_in_attendee) : app.show_logged_filter_in_attendee != null)
            return false;


        // The last field check is folded into the return, which yields true only when type_login
        // also matches.
        return !(type_login != null ? !type_login.equals(app.type_login) : app.type_login != null);

    }

    /**
     * Standard 31-multiplier fold over the fields equals compares; a null field adds 0.
     */
    @Override
    public int hashCode() {
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (icon != null ? icon.hashCode() : 0);
        result = 31 * result + (splash != null ? splash.hashCode() : 0);
        result = 31 * result + (allowUserRegistration != null ? allowUserRegistration.hashCode() : 0);
        result = 31 * result + (allowMessages != null ? allowMessages.hashCode() : 0);
        result = 31 * result + (documentsDownloadable != null ? documentsDownloadable.hashCode() : 0);
        result = 31 * result + (privateApp != null ? privateApp.hashCode() : 0);
        result = 31 * result + (multievent != null ? multievent.hashCode() : 0);
        result = 31 * result + (timezone != null ? timezone.hashCode() : 0);
        result = 31 * result + (hasLinkedinIntegration != null ? hasLinkedinIntegration.hashCode() : 0);
        result = 31 * result + (hasTermOfUse != null ? hasTermOfUse.hashCode() : 0);
        result = 31 * result + (termOfUse != null ? termOfUse.hashCode() : 0);
        result = 31 * result + (registrationNeedsEmailValidation != null ? registrationNeedsEmailValidation.hashCode() : 0);
        result = 31 * result + (usersAttendToEventWhenRegistering != null ? usersAttendToEventWhenRegistering.hashCode() : 0);
        result = 31 * result + (showLabelsInCarousel != null ? showLabelsInCarousel.hashCode() : 0);
        result = 31 * result + (attendee_form_fields != null ? attendee_form_fields.hashCode() : 0);
        result = 31 * result + (hasAppPassword != null ? hasAppPassword.hashCode() : 0);
        result = 31 * result + (matchesEnabled != null ? matchesEnabled.hashCode() : 0);
        result = 31 * result + (supported_locales != null ? supported_locales.hashCode() : 0);
        result = 31 * result + (default_locale != null ? default_locale.hashCode() : 0);
        result = 31 * result + (my_agenda_enabled != null ? my_agenda_enabled.hashCode() : 0);
        result = 31 * result + (ask_for_event_code_on_launch != null ? ask_for_event_code_on_launch.hashCode() : 0);
        result = 31 * result + (rating_number_stars != null ? rating_number_stars.hashCode() : 0);
        result = 31 * result + (add_favorite_in_listings != null ? add_favorite_in_listings.hashCode() : 0);
        result = 31 * result + (speaker_questions_by_speaker != null ? speaker_questions_by_speaker.hashCode() : 0);
        result = 31 * result + (type_login != null ? type_login.hashCode() : 0);
        result = 31 * result + (supported_locales != null ? supported_locales.hashCode() : 0);
        result = 31 * result + (default_locale != null ? default_locale.hashCode() : 0);
        result = 31 * result + (my_agenda_enabled != null ? my_agenda_enabled.hashCode() : 0);
        result = 31 * result + (ask_for_event_code_on_launch != null ? ask_for_event_code_on_launch.hashCode() : 0);
        result = 31 * result + (rating_number_stars != null ? rating_number_stars.hashCode() : 0);
        result = 31 * result + (add_favorite_in_listings != null ? add_favorite_in_listings.hashCode() : 0);
        result = 31 * result + (show_logged_filter_in_attendee != null ? show_logged_filter_in_attendee.hashCode() : 0);

        return result;
    }

    @Override
    public void setSearchField() {
        // populateFromParser leaves organizer untouched, so the organizer part comes from
        // hydrateFromApi, a cursor load or an earlier assignment.
        this._search = Tools.createSearchField(this.title, this.description, this.organizer);
    }

    /**
     * Returns null when no form fields are stored; otherwise each call decodes a new array from
     * the stored JSON, and a Gson parse error propagates to the caller.
     */
    public AttendeeFormField[] getAttendeeFormFields() {
        AttendeeFormField[] attendeeFormFields = null;
        if (this.attendee_form_fields != null) {
            Gson gson = new Gson();
            attendeeFormFields = gson.fromJson(this.attendee_form_fields, AttendeeFormField[].class);
        }
        return attendeeFormFields;
    }

    /**
     * Copies settings from parser.content and overwrites each assigned field, even with null.
     * name, organizer, horizontal_photo_url, the event dates and the local flags keep their
     * previous values. parser.content must be non-null, and so must its attendee_form_fields and
     * supported_locales, because toString is called on both.
     */
    public void populateFromParser(AppConfParser parser) {
        id = parser.content.id;
        title = parser.content.title;
        description = parser.content.description;
        icon = parser.content.icon;
        splash = parser.content.splash;
        allowUserRegistration = parser.content.allow_user_registration;
        allowMessages = parser.content.allow_messages;
        documentsDownloadable = parser.content.documents_downloadable;
        privateApp = parser.content.private_app;
        multievent = parser.content.multievent;
        timezone = parser.content.timezone;
        hasLinkedinIntegration = parser.content.has_linkedin_integration;

        hasTermOfUse = parser.content.has_term_of_use;
        termOfUse = parser.content.term_of_use;

        registrationNeedsEmailValidation = parser.content.registration_needs_email_validation;
        usersAttendToEventWhenRegistering = parser.content.users_attend_to_event_when_registering;
        showLabelsInCarousel = parser.content.show_labels_in_carousel;
        attendee_form_fields = parser.content.attendee_form_fields.toString();
        hasAppPassword = parser.content.has_app_password;
        matchesEnabled = parser.content.matches_enabled;
        supported_locales = parser.content.supported_locales.toString();
        default_locale = parser.content.default_locale;
        my_agenda_enabled = parser.content.my_agenda_enabled;
        ask_for_event_code_on_launch = parser.content.ask_for_event_code_on_launch;
        rating_number_stars = parser.content.rating_number_stars;
        add_favorite_in_listings = parser.content.add_favorite_in_listings;
        speaker_questions_by_speaker = parser.content.speaker_questions_by_speaker;
        show_logged_filter_in_attendee = parser.content.show_logged_filter_in_attendee;
        type_login = parser.content.type_login;
    }

    /**
     * Builds a partial App from the six listing columns. Every other field keeps its initializer:
     * false for downloaded and the other local flags, true for showLabelsInCarousel, and null for
     * the rest. The cursor must already sit on a row that includes each of these columns.
     */
    public static App getAppFromCursor(Cursor cursor) {

        App appFromCursor = null;
        int iId = cursor.getColumnIndex("_id");
        int iTitle = cursor.getColumnIndex("title");
        int iIcon = cursor.getColumnIndex("icon");
        int iHorizontalPhotoUrl = cursor.getColumnIndex("horizontal_photo_url");
        int iOrganizer = cursor.getColumnIndex("organizer");
        int iName = cursor.getColumnIndex("name");

        appFromCursor = new App();
        appFromCursor.id = cursor.getString(iId);
        appFromCursor.title = cursor.getString(iTitle);
        appFromCursor.icon = cursor.getString(iIcon);
        appFromCursor.horizontal_photo_url = cursor.getString(iHorizontalPhotoUrl);
        appFromCursor.organizer = cursor.getString(iOrganizer);
        appFromCursor.name = cursor.getString(iName);
        return appFromCursor;
    }

    /**
     * Overlays listing data onto an existing model. The display fields are always replaced, even
     * with null, while id is set only when it is missing. apiApp.events must be non-null.
     */
    public static void hydrateFromApi(App modelApp, AppsTask.App apiApp) {
        // An id already present on the model is never replaced by the listing's id.
        if (modelApp.id == null) {
            modelApp.id = apiApp.id;
        }
        modelApp.name = apiApp.name;
        modelApp.title = apiApp.title;
        modelApp.icon = apiApp.icon_url;
        modelApp.splash = apiApp.splash_url;
        modelApp.description = apiApp.description;
        modelApp.organizer = apiApp.organizer;
        modelApp.horizontal_photo_url = apiApp.horizontal_photo_url;
        // Each pass overwrites both dates, so the stored range is the last event's range; with no
        // events the earlier dates stay. The API gives seconds, so 1700000000 becomes
        // 1700000000000 ms for Date.
        for (AppsTask.Event event : apiApp.events) {
            modelApp.event_date_from = new Date(event.date_from.longValue() * 1000L);
            modelApp.event_date_to = new Date(event.date_to.longValue() * 1000L);
        }
    }

    /**
     * Returns null when the app has no events. With several events, each pass builds a new
     * AppEvent and only the last one is returned. Only id, the date range, timezone and app_id are
     * filled; name, description and the other fields stay unset.
     */
    public static com.valreren.app.model.AppEvent eventFromApiApp(AppsTask.App app) {
        com.valreren.app.model.AppEvent appEvent = null;
        for (AppsTask.Event event : app.events) {
            appEvent = new com.valreren.app.model.AppEvent();
            appEvent.id = event.id;
            appEvent.dateFrom = new Date(event.date_from.longValue() * 1000L);
            appEvent.dateTo = new Date(event.date_to.longValue() * 1000L);
            appEvent.timezone = event.timezone;
            appEvent.app_id = app.id;
        }
        return appEvent;
    }
}
