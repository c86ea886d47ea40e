package com.valreren.app.parser.gson.data;

/**
 * A match item of the app config: {"id":..,"name":..,"updated_at": seconds}.
 */
public class MatchItem {
    public String id;
    public String name;
    public Long updated_at;
}
