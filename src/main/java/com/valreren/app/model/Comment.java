package com.valreren.app.model;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A comment of the event wall (read with BaseParser.gson(): createdAt in seconds).
 */
public class Comment {

    private static final Pattern YOUTUBE = Pattern.compile(
            "(?:youtube\\.com/watch\\?(?:\\S*&)?v=|youtu\\.be/)([\\w-]{6,})");

    public String id;
    public String body;
    public Date createdAt;
    public Attendee author;
    public Image image;

    /** The image attached to a comment; real is the full-size URL. */
    public static class Image {
        public String real;
    }

    public boolean hasImage() {
        return image != null && image.real != null;
    }

    public Image getImageObject() {
        return image;
    }

    public boolean hasYoutubeLink() {
        return getYoutubeLinkId() != null;
    }

    /** The video id of the first YouTube link in the body, or null. */
    public String getYoutubeLinkId() {
        if (body == null) {
            return null;
        }
        Matcher matcher = YOUTUBE.matcher(body);
        return matcher.find() ? matcher.group(1) : null;
    }

    /** True when the body is a single link and nothing else. */
    public boolean hasOnlyLink() {
        return body != null && body.trim().matches("https?://\\S+");
    }
}
