package com.valreren.app.parser.gson.data;

/**
 * An event of the /api/event/ answer, read by AppEvent.parse. Dates are in seconds; photo and tags
 * may be any JSON.
 */
public class Event {
    public String id;
    public String name;
    public String description;
    public String app_logo;
    public String web_logo;
    public String web_home_page_text;
    public String timezone;
    public String hashtag;
    public Boolean show_sponsors_ordered_at_home;
    public Boolean allow_comments;
    public Boolean needs_introduce_download_code;
    public Integer version;
    public Long date_from;
    public Long date_to;
    public Object photo;
    public Object tags;
}
