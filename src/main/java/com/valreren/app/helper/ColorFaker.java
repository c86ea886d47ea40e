/*
 * Turns named UI colour slots into colour strings from the app's current preferences config and
 * applies them to views from custom layout attributes. Most named accessors return the config's
 * theme UI colour, while a few read their own config fields. processAttributtes reads each
 * attribute set on a view, resolves its value through getColorByString, parses the result with
 * Color.parseColor and applies it as a background, image colour or text colour. Config values are
 * read again on every call, so nothing is cached between calls.
 */
package com.valreren.app.helper;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.application.config.AppPreferences;
import com.valreren.app.utils.Tools;

public class ColorFaker {

    public static String action_bar_background_color() {
        return get_theme_ui_color();
    }

    public static String filter_icon_on() {
        return get_theme_ui_color();
    }

    public static String default_icon_color(){
        return get_theme_ui_color();
    }

    public static String list_bullet_color() {
        // Goes through default_icon_color, so it follows the theme UI colour for as long as that
        // method does.
        return default_icon_color();
    }

    public static String part_info_photo_background() {
        return get_theme_ui_color();
    }

    public static String PartDrawermenuItemBarBadgeBackgroundColor() {
        return get_theme_ui_color();
    }

    public static String widgetSocialNetLinkVisible() {
        return get_theme_ui_color();
    }

    public static String list_header_notification_background() {
        return get_theme_ui_color();
    }

    public static String part_action_type_1_text_color() {
        return get_theme_ui_color();
    }
    public static String part_detail_header_type1_subtitle_text_color() {
        return get_theme_ui_color();
    }
    public static String part_detail_list_item_type_1_subtitle_text_color() {
        return get_theme_ui_color();
    }
    public static String part_detail_list_item_type_2_subtitle_text_color() {
        return get_theme_ui_color();
    }

    public static String button_color() {
        return get_theme_ui_color();
    }

    public static String generic_text_type1_text_color() {
        return get_theme_ui_color();
    }
    public static String social_widget_background_color_on() {
        return get_theme_ui_color();
    }
    public static String sponsor_scroll_line_separator() {
        return get_theme_ui_color();
    }
    /**
     * Reads the dashboard icons field instead of the theme UI colour, so dashboard items can be
     * themed on their own.
     */
    public static String dashBoardMenuItemColor(){
        return get_theme_dashboard_icons_color();
    }
    public static String color_unread() {
        return get_theme_ui_color();
    }
    public static String link_color() {
        return get_theme_ui_color();
    }

    /**
     * Reads final_color_8 rather than the theme UI colour.
     */
    public static String button_shadow_color() {
        return get_final_color_8();
    }

    public static String list_header_day_background() {
        return get_theme_ui_color();
    }

    /**
     * Every accessor above that ends in this call reads the same theme_ui_color field, so changing
     * that one config value recolours all of them together.
     */
    public static String get_theme_ui_color() {
        return getConfig().theme_ui_color;
    }
    public static String get_final_color_8() {
        return getConfig().final_color_8;
    }

    public static String theme_menu_selected_color() {
        return getConfig().theme_menu_selected_color;
    }

    public static String theme_menu_background_color() {
        return getConfig().theme_menu_background_color;
    }

    public static String theme_menu_separators_color() {
        return getConfig().theme_menu_separators_color;
    }

    public static String theme_menu_text_color() {
        return getConfig().theme_menu_text_color;
    }

    public static String get_theme_dashboard_icons_color(){
        return getConfig().theme_dashboard_icons_color;
    }

    public static String get_list_header_hour_background() {
        return getConfig().list_header_hour_background;
    }

    /**
     * Looked up on every call, so colours reflect whichever config ValrerenContext currently holds
     * rather than a cached value.
     */
    public static AppPreferences.Config getConfig() {
        return ValrerenContext.getInstance().getAppPref().config;
    }


    /**
     * Each attribute value may be a key known to getColorByString, such as "theme_ui_color", or a
     * literal colour such as "#FF0000". The resolved string must be in a form Color.parseColor
     * accepts, or it throws IllegalArgumentException.
     */
    public static void processAttributtes(View viewMain, AttributeSet attrs) {
        TypedArray ta = viewMain.getContext().obtainStyledAttributes(attrs, R.styleable.CustomLinearLayout);

        // getIndexCount counts only the attributes that are actually set on this view, so unset
        // ones are never visited.
        int count = ta.getIndexCount();
        for (int i = 0; i < count; i++) {
            // getIndex returns the position within R.styleable.CustomLinearLayout.
            int attribute = ta.getIndex(i);
            String colorValue = ta.getString(attribute);
            // The colour is resolved before the switch, so it is resolved even for an attribute
            // index that no case handles.
            String color = getColorByString(colorValue);
            switch (attribute) {
                case R.styleable.CustomLinearLayout_cllBackground:
                    viewMain.setBackgroundColor(Color.parseColor(color));
                    break;
                case R.styleable.CustomLinearLayout_cllImage:
                    // The cast has no type check, so cllImage must only be set on an ImageView; on
                    // any other view this throws ClassCastException.
                    Tools.applyColor((ImageView) viewMain, Color.parseColor(color));
                    break;
                case R.styleable.CustomLinearLayout_cllText:
                    // On a view that is not a TextView, cllText is ignored without any error.
                    if (viewMain instanceof TextView) {
                        ((TextView) viewMain).setTextColor(Color.parseColor(color));
                    }
                    break;
            }
        }
        // The TypedArray is recycled only after the loop, because it must not be read once it is
        // recycled.
        ta.recycle();
    }

    /**
     * Matching is exact and case-sensitive, and any string that is not a known key is returned
     * unchanged. For example, "#00FF00" comes back as "#00FF00", while "color_unread" comes back
     * as the config's theme_ui_color value.
     */
    public static String getColorByString(String color) {
        String colorResult = color;

        // Calling equals on color means the argument must not be null, or this throws
        // NullPointerException.
        if (color.equals("theme_ui_color")) {
            colorResult = ColorFaker.get_theme_ui_color();
        } else if (color.equals("default_icon_color")) {
            colorResult = ColorFaker.default_icon_color();
        } else if (color.equals("list_bullet_color")) {
            colorResult = ColorFaker.list_bullet_color();
        } else if (color.equals("part_info_photo_background")) {
            colorResult = ColorFaker.part_info_photo_background();
        } else if (color.equals("part_action_type_1_text_color")) {
            colorResult = ColorFaker.part_action_type_1_text_color();
        } else if (color.equals("part_detail_header_type1_subtitle_text_color")) {
            colorResult = ColorFaker.part_detail_header_type1_subtitle_text_color();
        } else if (color.equals("part_detail_list_item_type_1_subtitle_text_color")) {
            colorResult = ColorFaker.part_detail_list_item_type_1_subtitle_text_color();
        } else if (color.equals("part_detail_list_item_type_2_subtitle_text_color")) {
            colorResult = ColorFaker.part_detail_list_item_type_2_subtitle_text_color();
        } else if (color.equals("list_header_day_background")) {
            colorResult = ColorFaker.list_header_day_background();
        } else if (color.equals("generic_text_type1_text_color")) {
            colorResult = ColorFaker.generic_text_type1_text_color();
        } else if (color.equals("sponsor_scroll_line_separator")) {
            colorResult = ColorFaker.sponsor_scroll_line_separator();
        } else if (color.equals("color_unread")) {
            colorResult = ColorFaker.color_unread();
        } else if (color.equals("theme_menu_background_color")) {
            // The three theme_menu keys read their own config fields, not the shared theme UI
            // colour.
            colorResult = ColorFaker.theme_menu_background_color();
        } else if (color.equals("theme_menu_separators_color")) {
            colorResult = ColorFaker.theme_menu_separators_color();
        } else if (color.equals("theme_menu_text_color")) {
            colorResult = ColorFaker.theme_menu_text_color();
        }
        return colorResult;
    }


}
