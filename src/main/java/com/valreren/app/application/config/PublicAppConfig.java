/*
 * Flat field holder that combines the fields of AppPreferences.Config.Global with Config's
 * database version and theme color strings. It omits privateConfig and installed, adds
 * supported_locales, and has no methods.
 */
package com.valreren.app.application.config;

import com.google.gson.JsonArray;

public class PublicAppConfig {

    public boolean my_agenda_enabled;
    public boolean add_favorite_in_listings;
    public boolean show_logged_filter_in_attendee;
    public Integer databaseVersion;
    public String final_color_8;
    public String theme_menu_selected_color;
    public String theme_menu_background_color;
    public String theme_menu_text_color;
    public String theme_menu_separators_color;
    public String theme_dashboard_icons_color;
    public String theme_ui_color;
    public String list_header_hour_background;
    public String apiURL;
    public String defaultLaguage;
    public String gcmKey;
    public String type_login;
    public boolean ask_for_event_code_on_launch;
    public Long lastCommentCheck;
    /**
     * Defaults to 0 rather than null when the value is not set.
     */
    public Integer nbUnreadComments = 0;
    public Boolean debug;
    /**
     * Kept as a raw Gson JsonArray, so its entries are not bound to any Java type.
     */
    public JsonArray supported_locales;
}
