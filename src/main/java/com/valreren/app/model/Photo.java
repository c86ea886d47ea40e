package com.valreren.app.model;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Image URLs of an item, stored by the entities as JSON text: {"list": url, "listUncropped": url}.
 */
public class Photo implements Serializable {
    /** Square image for lists. */
    public String list;
    /** Image with its original proportions (sponsor logos). */
    public String listUncropped;

    /**
     * Replaces the URLs with those of the JSON text; null or "null" clears them.
     */
    public void populate(String json) {
        Photo photo = json == null ? null : new Gson().fromJson(json, Photo.class);
        list = photo == null ? null : photo.list;
        listUncropped = photo == null ? null : photo.listUncropped;
    }
}
