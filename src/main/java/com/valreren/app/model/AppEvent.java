/*
 * Stores one event as an ORMLite row that extends BaseDocument, with getTags handing the stored
 * tag JSON to that base class. parse fills the row from a parsed Event, keeping photo and tags as
 * Gson JSON strings, and getPhotoObject repopulates one reused Photo from the photo string on each
 * call. The KEY constants match the column names ORMLite derives from the dateFrom and downloaded
 * fields.
 */
package com.valreren.app.model;

import com.valreren.app.model.base.BaseDocument;
import com.valreren.app.parser.gson.data.Event;
import com.valreren.app.utils.Tools;
import com.google.gson.Gson;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable
public class AppEvent extends BaseDocument implements SearchableInterface, Serializable {

    public static final String KEY_DATE_FROM = "dateFrom";
    public static final String KEY_DOWNLOADED = "downloaded";

    public static final int STATUS_IN_PROGRESS = 1;
    public static final int STATUS_COMING = 2;
    public static final int STATUS_FINISHED = 3;

    @DatabaseField(columnName = "_id", id = true)
    public String id;

    @DatabaseField
    public String name;

    @DatabaseField
    public String description;

    @DatabaseField
    public String appLogo;

    @DatabaseField
    public String webLogo;

    @DatabaseField
    public String photo;

    @DatabaseField
    public String webHomePageText;

    @DatabaseField
    public Integer version;

    @DatabaseField
    public Boolean allowComments;

    @DatabaseField
    public String tags;

    @DatabaseField
    public String app_id;

    @DatabaseField
    public String previewCode;

    @DatabaseField
    public String hashtag;

    @DatabaseField
    public String timezone;

    @DatabaseField
    public String event_id;

    @DatabaseField
    public Boolean showSponsorsOrderedAtHome;

    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date dateFrom;

    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date dateTo;

    /**
     * Not a database column. The same instance is repopulated and returned by every getPhotoObject
     * call, so all callers share it.
     */
    protected Photo photoObject = new Photo();

    @DatabaseField
    public String _search;

    @DatabaseField
    public Boolean synLogged = false;

    @DatabaseField
    public Boolean downloaded = false;

    /**
     * Has no DatabaseField, so it exists only in memory after parse and reads false on an instance
     * loaded from the database.
     */
    public Boolean needs_introduce_download_code = false;

    @Override
    protected String getTags() {
        return tags;
    }

    @Override
    public void setSearchField() {
        this._search = Tools.createSearchField(this.name, this.description);
    }

    public Photo getPhotoObject() {
        photoObject.populate(this.photo);
        return photoObject;
    }

    public AppEvent() {
    }

    /**
     * Overwrites the server-side fields and leaves app_id, event_id, previewCode, synLogged and
     * downloaded untouched. date_from and date_to must be non-null; they are seconds multiplied by
     * 1000. A null photo or tags list is stored as the JSON text null.
     */
    public void parse(Event response) {
        Gson gson = new Gson();

        this.id = response.id;
        this.name = response.name;
        this.description = response.description;
        this.appLogo = response.app_logo;
        this.showSponsorsOrderedAtHome = response.show_sponsors_ordered_at_home;
        this.webLogo = response.web_logo;
        this.photo = gson.toJson(response.photo);
        this.webHomePageText = response.web_home_page_text;
        this.version = response.version;
        this.allowComments = response.allow_comments;
        this.tags = gson.toJson(response.tags);
        this.dateFrom = new Date(response.date_from.longValue() * 1000L);
        this.dateTo = new Date(response.date_to.longValue() * 1000L);
        this.timezone = response.timezone;
        this.hashtag = response.hashtag;
        this.needs_introduce_download_code = response.needs_introduce_download_code;
    }

    /**
     * A missing value is read as false, so callers never get null.
     */
    public Boolean isShowSponsorsOrderedAtHome() {
        return this.showSponsorsOrderedAtHome != null ? this.showSponsorsOrderedAtHome : false;
    }

    /**
     * Returns null when no hashtag is set or it is empty. Otherwise a leading '#' is ensured, so "conf" gives
     * "#conf" and "#conf" is returned as is.
     */
    public String getHashTagFormatted() {
        String hashTagFormatted = null;
        if (this.hashtag != null && !this.hashtag.isEmpty()) {
            if (this.hashtag.charAt(0) == '#') {
                hashTagFormatted = this.hashtag;
            } else {
                hashTagFormatted = '#' + this.hashtag;
            }
        }
        return hashTagFormatted;
    }
}
