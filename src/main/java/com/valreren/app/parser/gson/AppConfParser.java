/*
 * Holds the shape of an app configuration response so that Gson can fill it from JSON. The object
 * has a top-level status with a numeric code and a content block. The content block carries event
 * references, theme colours, login and registration flags, locales and match items.
 */
package com.valreren.app.parser.gson;

import com.valreren.app.parser.gson.data.MatchItem;
import com.google.gson.JsonArray;

import java.util.ArrayList;

public class AppConfParser {
    public Status status;
    public Content content;

    public class Status {
        public int code;

    }

    private class Event {
        public String id;
    }

    public class Content {
        /**
         * Each element is the private Event type, which holds only an id, so only event ids are
         * kept from this list.
         */
        public ArrayList<Event> events;
        public String id;
        public String title;
        public String description;
        public boolean multievent;
        public String timezone;
        /**
         * This is a boxed Integer, so an absent or null key leaves it null, while the boolean
         * fields default to false.
         */
        public Integer rating_number_stars;
        public String type_login;

        public boolean add_favorite_in_listings;
        public boolean show_logged_filter_in_attendee;
        public boolean private_app;
        public boolean speaker_questions_by_speaker;
        public String theme_ui_color;
        public String theme_menu_text_color;
        public String theme_menu_selected_color;
        public String theme_menu_separators_color;
        public String theme_menu_background_color;
        public String theme_dashboard_icons_color;
        /**
         * This is kept as a raw JsonArray rather than typed objects, so callers must read and
         * convert its elements themselves.
         */
        public JsonArray attendee_form_fields;
        
        public boolean has_app_password;
        public boolean has_linkedin_integration;
        public boolean my_agenda_enabled;
        public boolean documents_downloadable;
		public boolean matches_enabled;
		public ArrayList<MatchItem> match_items;
		
		public String icon;
		public String splash;
		public boolean has_term_of_use;
		public String term_of_use;
		public boolean show_labels_in_carousel;
		/**
		 * This is also a raw JsonArray, so each locale entry is read by whoever uses this config.
		 */
		public JsonArray supported_locales;
		public boolean users_attend_to_event_when_registering;
		public boolean allow_user_registration;
		public boolean registration_needs_email_validation;
		public boolean allow_messages;
		public String default_locale;
		public boolean ask_for_event_code_on_launch;

    }
}
